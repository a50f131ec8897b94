/*
 * Reply to fill_stand_tutor_record: a status string and an error message.
 */
package es.beltelor.juegoenvalores.model;

public class FillStandTutorRecordResponse {
    public String status;
    public String error_message;
}
