/*
 * Single name field shared by sport, federation, competition and subcategory entries.
 */
package es.beltelor.juegoenvalores.model;

public class SelectCompetitionResponseFields {
    public String name;
}
