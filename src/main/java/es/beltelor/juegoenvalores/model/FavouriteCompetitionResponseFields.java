/*
 * Holds the name of one favourite competition entry.
 */
package es.beltelor.juegoenvalores.model;

public class FavouriteCompetitionResponseFields {
    public String name;
}
