/*
 * Wraps the get_referee_record reply: its pk, model label and record fields.
 */
package es.beltelor.juegoenvalores.model;

public class RefereeRecordResponse {
    public long pk;
    public String model;
    public RefereeRecordResponseFields fields;
}
