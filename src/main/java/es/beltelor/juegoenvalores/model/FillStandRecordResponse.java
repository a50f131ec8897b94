/*
 * Reply to fill_stand_record: a status string and an error message.
 */
package es.beltelor.juegoenvalores.model;

public class FillStandRecordResponse {
    public String status;
    public String error_message;
}
