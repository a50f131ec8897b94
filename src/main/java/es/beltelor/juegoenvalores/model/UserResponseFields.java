/*
 * Holds the name of one user search result.
 */
package es.beltelor.juegoenvalores.model;

public class UserResponseFields {
    public String name;
}
