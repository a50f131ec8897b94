/*
 * Carries a category's name and whether it has subcategories, as Gson reads them.
 */
package es.beltelor.juegoenvalores.model;

public class CategoryResponseFields {
    public String name;
    public boolean hasSubcategories;
}
