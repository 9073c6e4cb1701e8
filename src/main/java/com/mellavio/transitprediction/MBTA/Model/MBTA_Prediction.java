/*
 * Root of a prediction result for one stop: the stop's id and name, then a list of Mode entries.
 * These lead down through Route, Direction and Trip to Vehicle objects.
 */
package com.mellavio.transitprediction.MBTA.Model;

import java.util.List;

public class MBTA_Prediction {
    
    List<Mode> mode;
    String stop_id;
    String stop_name;

    public List<Mode> getMode() {
        return mode;
    }

    public String getStop_id() {
        return stop_id;
    }

    public String getStop_name() {
        return stop_name;
    }

    public void setMode(List<Mode> mode) {
        this.mode = mode;
    }

    public void setStop_id(String stop_id) {
        this.stop_id = stop_id;
    }

    public void setStop_name(String stop_name) {
        this.stop_name = stop_name;
    }
}
