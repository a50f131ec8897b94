/*
 * Holds one category entry from get_categories: its pk, model label and fields.
 */
package es.beltelor.juegoenvalores.model;

public class CategoryResponse {
    public long pk;
    public String model;
    public CategoryResponseFields fields;
}
