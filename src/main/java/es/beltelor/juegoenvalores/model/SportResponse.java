/*
 * One get_sports entry, with its name in the shared name-only fields.
 */
package es.beltelor.juegoenvalores.model;

public class SportResponse {
    public long pk;
    public String model;
    public SelectCompetitionResponseFields fields;
}
