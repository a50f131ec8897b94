/*
 * Reply to register: a status string and an error message.
 */
package es.beltelor.juegoenvalores.model;

public class RegisterResponse {
    public String status;
    public String error_message;
}
