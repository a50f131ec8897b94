/*
 * Carries every value read from get_match_details: results and scores, teams and their ids, start
 * date, day, competition, category, court, sanctions, coach and referee data, vote and form flags,
 * and coordinates. Gson's default mapping fills each field only when a JSON key has exactly the
 * same name, so renaming a field silently leaves it at its default.
 */
package es.beltelor.juegoenvalores.model;

public class MatchDetailsFields {
    public double result_home;
    public double result_away;

    public double result_home_score;
    public double result_away_score;
    public boolean has_result;
    public String home_team;
    public String away_team;
    public String start_date;
    public int day;
    public String competition;
    public String category;
    public String court;
    public int home_sanction;
    public int away_sanction;
    public long home_coach_id;
    public long away_coach_id;
    public String home_coach_name;
    public String away_coach_name;
    public long home_team_id;
    public long away_team_id;
    /**
     * Boxed Boolean stays null when the key is absent or null, so unboxing it without a check
     * throws NullPointerException.
     */
    public Boolean home_coach_has_voted;
    public Boolean away_coach_has_voted;
    /**
     * Plain int, unlike the coach and tutor flags, so an absent key reads as 0.
     */
    public int home_stand_has_voted;
    public int away_stand_has_voted;
    public Boolean home_stand_tutor_has_voted;
    public Boolean away_stand_tutor_has_voted;

    /**
     * Boxed Long may be null; unboxing it without a check throws.
     */
    public Long referee_id;
    public String referee_name;
    public String email;

    public boolean cancelled;
    public boolean can_auto_designate_referee;

    /**
     * Boxed, so absent coordinates arrive as null rather than 0.0.
     */
    public Double lat;
    public Double lng;

    public boolean fill_referee_record;
    public boolean edit_referee_record;

    public boolean fill_stand_tutor_record;
    public boolean fill_stand_record;
    public boolean fill_coach_record;
}
