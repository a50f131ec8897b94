/*
 * Generic status and error message reply used by several simple endpoints.
 */
package es.beltelor.juegoenvalores.model;

public class StatusResponse {
    public String status;
    public String error_message;
}
