/*
 * One match from get_matches, with its pk and summary fields.
 */
package es.beltelor.juegoenvalores.model;

public class MatchResponse {
    public long pk;
    public String model;
    public MatchResponseFields fields;
}
