/*
 * Holds a referee's record for one match as read back by get_referee_record: integer ratings and
 * yes/no checks for each side, each side's score and the two handshakes. Away keys use away
 * throughout, while home keys mix the local and home prefixes, so each name must be copied
 * exactly. These keys carry a referee_ prefix that the fill_referee_record form fields drop.
 */
package es.beltelor.juegoenvalores.model;

public class RefereeRecordResponseFields {

    public int referee_away_coach_support;
    public int referee_away_technical_instructions;
    public int referee_away_respect_referee;
    public int referee_away_stand_support;
    public int referee_away_stand_respect;
    public int referee_away_stand_respect_referee;
    public boolean referee_away_team_attitude_own;
    public boolean referee_away_team_attitude_rival;
    public boolean referee_away_num_players;
    public boolean referee_away_team_accept_referee;
    public boolean referee_away_punctuality;
    public int referee_away_score;

    public int referee_local_coach_support;
    public int referee_local_technical_instructions;
    public int referee_local_respect_referee;
    public int referee_local_stand_support;
    public int referee_local_stand_respect;
    public int referee_local_stand_respect_referee;
    public boolean referee_home_team_attitude_own;
    public boolean referee_home_team_attitude_rival;
    public boolean referee_local_num_players;
    public boolean referee_home_team_accept_referee;
    public boolean referee_local_punctuality;
    public int referee_local_score;

    public boolean referee_initial_handshake;
    public boolean referee_final_handshake;
}
