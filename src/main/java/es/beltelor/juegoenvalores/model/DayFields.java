/*
 * Carries the matchday number of one DayData entry.
 */
package es.beltelor.juegoenvalores.model;

public class DayFields {
    public int day;
}
