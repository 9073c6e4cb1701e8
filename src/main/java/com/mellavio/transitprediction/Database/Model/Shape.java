/*
 * Holds one point of a route's shape: latitude, longitude, its position in the point sequence,
 * distance travelled along the shape and a direction id. Apart from the constructor's parameter
 * order, the members are plain field accessors.
 */
package com.mellavio.transitprediction.Database.Model;

public class Shape {
    private int id;
    private double shape_pt_lat;
    private double shape_pt_lon;
    /**
     * shape_pt_sequence is an int position within the shape, while shape_dist_traveled is a double
     * distance. This class does not sort points or check either value.
     */
    private int shape_pt_sequence;
    private double shape_dist_traveled;
    private int direction_id;

    public Shape() {
    }

    /**
     * The parameter order puts shape_dist_traveled before shape_pt_sequence, which is the reverse
     * of the field order. Because distance is a double and sequence an int, swapping those two
     * arguments is a compile error only when the distance argument is not an int.
     */
    public Shape(int id, double shape_pt_lat, double shape_pt_lon, double shape_dist_traveled, int shape_pt_sequence, int direction_id) {
        this.id = id;
        this.shape_pt_lat = shape_pt_lat;
        this.shape_pt_lon = shape_pt_lon;
        this.shape_dist_traveled = shape_dist_traveled;
        this.shape_pt_sequence = shape_pt_sequence;
        this.direction_id = direction_id;
    }

    public int getDirection_id() {
        return direction_id;
    }

    public int getId() {
        return id;
    }

    public double getShape_dist_traveled() {
        return shape_dist_traveled;
    }

    public double getShape_pt_lat() {
        return shape_pt_lat;
    }

    public double getShape_pt_lon() {
        return shape_pt_lon;
    }

    public int getShape_pt_sequence() {
        return shape_pt_sequence;
    }

    public void setDirection_id(int direction_id) {
        this.direction_id = direction_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShape_dist_traveled(double shape_dist_traveled) {
        this.shape_dist_traveled = shape_dist_traveled;
    }

    public void setShape_pt_lat(double shape_pt_lat) {
        this.shape_pt_lat = shape_pt_lat;
    }

    public void setShape_pt_lon(double shape_pt_lon) {
        this.shape_pt_lon = shape_pt_lon;
    }

    public void setShape_pt_sequence(int shape_pt_sequence) {
        this.shape_pt_sequence = shape_pt_sequence;
    }
}
