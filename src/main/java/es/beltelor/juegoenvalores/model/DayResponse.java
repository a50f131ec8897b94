/*
 * Result of new_get_days: the matchday list plus current_day and the category and competition
 * names.
 */
package es.beltelor.juegoenvalores.model;

import java.util.List;

public class DayResponse {
    public List<DayData> data;
    public int current_day;
    public String category_name;
    public String competition_name;
}
