/*
 * One get_federations entry, reusing the shared name-only fields class for its name.
 */
package es.beltelor.juegoenvalores.model;

public class FederationResponse {
    public long pk;
    public String model;
    public SelectCompetitionResponseFields fields;
}
