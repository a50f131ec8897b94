/*
 * Carries one favourite team's numeric team, team_sport, federation_id and competition_id values
 * plus team, competition, federation and category names; Gson fills each field only when its JSON
 * key matches the name exactly.
 */
package es.beltelor.juegoenvalores.model;

public class FavouriteTeamFields {
    public long team_sport;
    public long federation_id;
    public long competition_id;
    public long team;
    public String team_name;
    public String competition_name;
    public String federation_name;
    public String category_name;
}
