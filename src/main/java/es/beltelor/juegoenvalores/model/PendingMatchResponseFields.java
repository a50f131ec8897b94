/*
 * Holds the home and away teams, category, competition, start date and day for one pending match.
 */
package es.beltelor.juegoenvalores.model;

public class PendingMatchResponseFields {
    public String home_team;
    public String away_team;
    public String category;
    public String competition;
    public String start_date;
    public long day;
}
