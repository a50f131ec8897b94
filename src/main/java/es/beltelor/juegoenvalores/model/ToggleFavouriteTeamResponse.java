/*
 * Reply to set or unset favourite team: status, error message and the favourite teams list.
 */
package es.beltelor.juegoenvalores.model;

import java.util.ArrayList;

public class ToggleFavouriteTeamResponse {
    public String status;
    public String error_message;
    public ArrayList<FavouriteTeam> favourite_teams;
}
