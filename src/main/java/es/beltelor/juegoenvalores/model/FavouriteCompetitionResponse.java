/*
 * Wraps one get_favourite_competitions entry, with its name under fields.
 */
package es.beltelor.juegoenvalores.model;

public class FavouriteCompetitionResponse {
    public long pk;
    public String model;
    public FavouriteCompetitionResponseFields fields;
}
