/*
 * Summary of one match in a list: teams, start date, day, referee_id, results, has_result,
 * cancelled and both sanctions; referee_id is boxed and may be null.
 */
package es.beltelor.juegoenvalores.model;

public class MatchResponseFields {
    public String home_team;
    public String away_team;
    public String start_date;
    public long day;
    public Long referee_id;
    public float result_home;
    public float result_away;
    public boolean has_result;
    public boolean cancelled;
    public int home_sanction;
    public int away_sanction;
}
