/*
 * Holds only the name of one favourite team list entry.
 */
package es.beltelor.juegoenvalores.model;

public class FavouriteTeamResponseFields {
    public String name;
}
