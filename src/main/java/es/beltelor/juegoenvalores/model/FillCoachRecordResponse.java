/*
 * Reply to fill_coach_record: a status string and an error message.
 */
package es.beltelor.juegoenvalores.model;

public class FillCoachRecordResponse {
    public String status;
    public String error_message;
}
