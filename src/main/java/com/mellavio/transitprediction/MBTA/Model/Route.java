/*
 * One route inside a Mode, holding its id and name as strings and the Direction list that leads
 * down to trips. MBTA_Location has the same direction list but also carries the mode and type.
 */
package com.mellavio.transitprediction.MBTA.Model;

import java.util.List;

public class Route {
    
    List<Direction> direction;
    String route_id;
    String route_name;

    public List<Direction> getDirection() {
        return direction;
    }

    public String getRoute_id() {
        return route_id;
    }

    public String getRoute_name() {
        return route_name;
    }

    public void setDirection(List<Direction> direction) {
        this.direction = direction;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    public void setRoute_name(String route_name) {
        this.route_name = route_name;
    }
}
