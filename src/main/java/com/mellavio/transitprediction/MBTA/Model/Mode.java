/*
 * One travel mode within a prediction result, with its name and route type as text and the Route
 * list beneath it. It sits between MBTA_Prediction and Route.
 */
package com.mellavio.transitprediction.MBTA.Model;

import java.util.List;

public class Mode {
    
    String mode_name;
    List<Route> route;
    String route_type;

    public String getMode_name() {
        return mode_name;
    }

    public List<Route> getRoute() {
        return route;
    }

    public String getRoute_type() {
        return route_type;
    }

    public void setMode_name(String mode_name) {
        this.mode_name = mode_name;
    }

    public void setRoute(List<Route> route) {
        this.route = route;
    }

    public void setRoute_type(String route_type) {
        this.route_type = route_type;
    }
}
