/*
 * Holds one direction of a route: a row id, a direction id, the owning route id and a headsign
 * text. The headsign getter turns null into an empty string. The other members read and write
 * fields directly.
 */
package com.mellavio.transitprediction.Database.Model;

public class Direction {
    private int id;
    private int direction_id;
    private int route_id;
    private String trip_head_sign;

    public Direction() {
    }

    /**
     * The parameters are ordered id, direction_id, trip_head_sign, route_id, which is not the
     * field order. route_id comes last.
     */
    public Direction(int id, int direction_id, String trip_head_sign, int route_id) {
        this.id = id;
        this.direction_id = direction_id;
        this.trip_head_sign = trip_head_sign;
        this.route_id = route_id;
    }

    public int getDirection_id() {
        return direction_id;
    }

    public int getId() {
        return id;
    }

    public int getRoute_id() {
        return route_id;
    }

    /**
     * Returns "" instead of null, so callers can use String methods without a null check. The
     * stored field itself can still be null.
     */
    public String getTrip_head_sign() {
        return trip_head_sign == null ? "" : trip_head_sign;
    }

    public void setDirection_id(int direction_id) {
        this.direction_id = direction_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRoute_id(int route_id) {
        this.route_id = route_id;
    }

    public void setTrip_head_sign(String trip_head_sign) {
        this.trip_head_sign = trip_head_sign;
    }
}
