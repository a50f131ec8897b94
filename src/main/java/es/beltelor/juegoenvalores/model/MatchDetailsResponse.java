/*
 * Wraps the get_match_details reply: the match pk, model label and its fields.
 */
package es.beltelor.juegoenvalores.model;

public class MatchDetailsResponse {
    public long pk;
    public String model;
    public MatchDetailsFields fields;
}
