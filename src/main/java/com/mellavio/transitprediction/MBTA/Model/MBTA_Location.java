/*
 * Describes one route, with its mode name, id, name and type all held as strings, and holds that
 * route's directions directly. MBTA_Prediction reaches Direction through Mode and then Route,
 * while this class reaches it in one step, so route data and directions sit in the same object.
 */
package com.mellavio.transitprediction.MBTA.Model;

import java.util.List;

public class MBTA_Location {
    List<Direction> direction;
    String mode_name;
    String route_id;
    String route_name;
    String route_type;

    public List<Direction> getDirection() {
        return direction;
    }

    public String getMode_name() {
        return mode_name;
    }

    public String getRoute_id() {
        return route_id;
    }

    public String getRoute_name() {
        return route_name;
    }

    public String getRoute_type() {
        return route_type;
    }


    public void setDirection(List<Direction> direction) {
        this.direction = direction;
    }
    public void setMode_name(String mode_name) {
        this.mode_name = mode_name;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    public void setRoute_name(String route_name) {
        this.route_name = route_name;
    }

    public void setRoute_type(String route_type) {
        this.route_type = route_type;
    }

}
