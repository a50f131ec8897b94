/*
 * Wraps one competition from get_competitions: its pk, model label and name inside fields.
 */
package es.beltelor.juegoenvalores.model;

public class CompetitionResponse {
    public long pk;
    public String model;
    public SelectCompetitionResponseFields fields;
}
