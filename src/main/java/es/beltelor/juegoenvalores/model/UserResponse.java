/*
 * One search_users result: its pk, model label and the user's name.
 */
package es.beltelor.juegoenvalores.model;

public class UserResponse {
    public long pk;
    public String model;
    public UserResponseFields fields;
}
