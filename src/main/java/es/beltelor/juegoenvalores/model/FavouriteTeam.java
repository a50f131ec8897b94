/*
 * One favourite team inside the login and toggle-favourite replies, with its details under fields.
 */
package es.beltelor.juegoenvalores.model;

public class FavouriteTeam {
    public long pk;
    public String model;
    public FavouriteTeamFields fields;
}
