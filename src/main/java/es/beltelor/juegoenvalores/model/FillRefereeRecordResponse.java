/*
 * Reply to fill_referee_record: a status string and an error message.
 */
package es.beltelor.juegoenvalores.model;

public class FillRefereeRecordResponse {
    public String status;
    public String error_message;
}
