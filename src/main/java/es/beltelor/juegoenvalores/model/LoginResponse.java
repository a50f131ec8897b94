/*
 * Reply to login: status, role, an error message and the favourite teams list.
 */
package es.beltelor.juegoenvalores.model;

import java.util.ArrayList;

public class LoginResponse {
    public String status;
    public String role;
    public String error_message;
    public ArrayList<FavouriteTeam> favourite_teams;
}
