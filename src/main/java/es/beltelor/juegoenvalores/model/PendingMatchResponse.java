/*
 * One entry from referee_get_next_matches, with its details under fields.
 */
package es.beltelor.juegoenvalores.model;

public class PendingMatchResponse {
    public long pk;
    public String model;
    public PendingMatchResponseFields fields;
}
