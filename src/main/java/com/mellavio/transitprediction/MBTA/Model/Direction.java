/*
 * One direction of a route, holding its id and name as text and the list of Trip entries in it. It
 * sits between Route or MBTA_Location and Trip, and unlike Stop it keeps direction_id as a string.
 */
package com.mellavio.transitprediction.MBTA.Model;

import java.util.List;

public class Direction {
    String direction_id;
    String direction_name;
    List<Trip> trip;

    public String getDirection_id() {
        return direction_id;
    }

    public String getDirection_name() {
        return direction_name;
    }

    public List<Trip> getTrip() {
        return trip;
    }

    public void setDirection_id(String direction_id) {
        this.direction_id = direction_id;
    }

    public void setDirection_name(String direction_name) {
        this.direction_name = direction_name;
    }

    public void setTrip(List<Trip> trip) {
        this.trip = trip;
    }
}
