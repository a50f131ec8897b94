/*
 * One matchday entry in a DayResponse list, with its number under fields.
 */
package es.beltelor.juegoenvalores.model;

public class DayData {
    public long pk;
    public String model;
    public DayFields fields;
}
