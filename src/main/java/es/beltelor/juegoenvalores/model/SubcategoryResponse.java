/*
 * One get_subcategories entry with its pk, model label and name.
 */
package es.beltelor.juegoenvalores.model;

public class SubcategoryResponse {
    public long pk;
    public String model;
    public SelectCompetitionResponseFields fields;
}
