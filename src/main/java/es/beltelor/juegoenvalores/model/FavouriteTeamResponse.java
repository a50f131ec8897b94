/*
 * Wraps one get_favourite_teams entry: its pk, model label and team name.
 */
package es.beltelor.juegoenvalores.model;

public class FavouriteTeamResponse {
    public long pk;
    public String model;
    public FavouriteTeamResponseFields fields;
}
