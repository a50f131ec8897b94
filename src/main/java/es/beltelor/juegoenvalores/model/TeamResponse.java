/*
 * One standings row from get_standings: id, name and the numeric ptos, score, played and ps
 * columns.
 */
package es.beltelor.juegoenvalores.model;

public class TeamResponse {
    public long id;
    public String name;
    public float ptos;
    public float score;
    public int played;
    public long ps;
}
