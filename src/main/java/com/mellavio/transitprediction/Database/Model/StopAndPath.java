/*
 * Bundles a stop list with a path list and a separate list of CommonModel entries. Under Gson the
 * stops field reads the JSON key "stops" and shapes reads "path". stopsCommon has no annotation,
 * so it uses its own field name.
 */
package com.mellavio.transitprediction.Database.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StopAndPath {

    @SerializedName("stops")
    private List<Stop> stops;
    @SerializedName("path")
    private List<Shape> shapes;

    private List<CommonModel> stopsCommon;

    public List<Shape> getShapes() {
        return shapes;
    }

    public List<Stop> getStops() {
        return stops;
    }

    public List<CommonModel> getStopsCommon() {
        return stopsCommon;
    }

    public void setShapes(List<Shape> shapes) {
        this.shapes = shapes;
    }

    public void setStops(List<Stop> stops) {
        this.stops = stops;
    }

    public void setStopsCommon(List<CommonModel> stopsCommon) {
        this.stopsCommon = stopsCommon;
    }
}
