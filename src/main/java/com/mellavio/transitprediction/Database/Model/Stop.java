/*
 * Holds one transit stop together with the route, agency and display data attached to it, plus
 * per-use state such as distance, heading, a cached minute string and a prediction list. Objects
 * are filled through one of the constructors, each of which sets a different subset of fields, or
 * through the setters. Fields that a constructor leaves unset keep Java defaults or the -1 and
 * "-1" markers declared below. getNewStop builds a fresh Stop that carries the stop and route
 * identity but none of the per-use state. getWalkingTime derives a display string from distance.
 */
package com.mellavio.transitprediction.Database.Model;

import com.mellavio.transitprediction.Model.Prediction;

import java.util.List;

public class Stop {
    private int id;
    private String stop_id;
    private String stop_code;
    private String stop_name;
    private double stop_lat;
    private double stop_lon;
    private int direction_id;
    private int sort_order;

    //Database Model Fields
    private String route_short_name;
    private String agency;
    private String trip_head_sign;
    private String route_long_name;
    /**
     * Starts at -1 so that an object whose type was never set can be told apart from one set to 0.
     * Only the twelve-argument constructor and setRouteType change it.
     */
    private int route_type = -1;
    private String agency_text_color;
    private String agency_color;
    private String agency_friendly_name;
    private String route_color;
    private String route_text_color;
    private String allRoutes;
    private String routeBranch;
    /**
     * Uses the same -1 marker as route_type and is set only by the twelve-argument constructor and
     * setDataSource.
     */
    private int dataSource = -1;

    //Map Stuff
    private double distance;
    /**
     * Stored as a double but handed out as a float by getHeading.
     */
    private double heading;

    /**
     * Kept as a string that starts at "-1". getNewStop does not carry it over, so a copy starts
     * again at "-1".
     */
    private String cachedMinute = "-1";

    /**
     * Null until setPredictions is called. The setter stores the caller's list itself, so later
     * changes to that list show through here.
     */
    private List<Prediction> predictions;


    public String getAgency() {
        return agency;
    }

    public String getAgency_color() {
        return agency_color;
    }

    public String getAgency_friendly_name() {
        return agency_friendly_name;
    }

    public String getAgency_text_color() {
        return agency_text_color;
    }

    public String getAllRoutes() {
        return allRoutes;
    }

    public String getCachedMinute() {
        return cachedMinute;
    }

    public int getDataSource() {
        return dataSource;
    }

    public int getDirection_id() {
        return direction_id;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Converts through the decimal text of the double: 90.5 becomes "90.5" and then 90.5f. Values
     * beyond the float range parse to infinity.
     */
    public float getHeading() {
        return Float.valueOf(String.valueOf(heading));
    }

    public int getId() {
        return id;
    }

    /**
     * Copies the stop, direction, ordering and route identity fields into a new Stop through its
     * setters, -1 markers included. Distance, heading, cachedMinute, predictions, allRoutes and
     * every color and friendly-name field are not copied, so the copy holds 0, "-1" or null for
     * them.
     */
    public Stop getNewStop()
    {
        Stop newStop= new Stop();

        newStop.setDataSource(dataSource);
        newStop.setStop_id(stop_id);
        newStop.setRouteType(route_type);
        newStop.setAgency(agency);
        newStop.setDirection_id(direction_id);
        newStop.setId(id);
        newStop.setRouteBranch(routeBranch);
        newStop.setRouteTitle(route_long_name);
        newStop.setSort_order(sort_order);
        newStop.setStop_code(stop_code);
        newStop.setStop_lat(stop_lat);
        newStop.setStop_lon(stop_lon);
        newStop.setTowards(trip_head_sign);
        newStop.setStop_name(stop_name);
        newStop.setRoute(route_short_name);

        return newStop;

    }

    public List<Prediction> getPredictions() {
        return predictions;
    }

    public String getRoute() {
        return route_short_name;
    }

    public String getRouteBranch() {
        return routeBranch;
    }

    public String getRouteTitle() {
        return route_long_name;
    }

    public int getRouteType() {
        return route_type;
    }

    public Stop() {
    }

    public Stop(int id, String stop_id, String stop_code, String stop_name, double stop_lat, double stop_lon, int direction_id) {
        this.id = id;
        this.stop_id = stop_id;
        this.stop_code = stop_code;
        this.stop_name = stop_name;
        this.stop_lat = stop_lat;
        this.stop_lon = stop_lon;
        this.direction_id = direction_id;
    }

    public Stop(int id, String stop_id, String stop_code, String stop_name, double stop_lat, double stop_lon, int direction_id, String route_short_name, String agency) {
        this.id = id;
        this.stop_id = stop_id;
        this.stop_code = stop_code;
        this.stop_name = stop_name;
        this.stop_lat = stop_lat;
        this.stop_lon = stop_lon;
        this.direction_id = direction_id;
        this.route_short_name = route_short_name;
        this.agency = agency;
    }
    /**
     * Takes the coordinates as text and parses them with Double.parseDouble, so a null string
     * throws NullPointerException and a non-numeric one throws NumberFormatException. The argument
     * order differs from the other constructors: the name comes before the coordinates and
     * stop_code after them. direction_id is left at 0.
     */
    public Stop(int id, String stop_id, String stop_name, String stop_lat, String stop_lon, String stop_code, String trip_headsign, String route_short_name, int sort_order, String agency, int route_type, int dataSource) {
        this.id = id;
        this.stop_id = stop_id;
        this.stop_name = stop_name;
        this.stop_lat = Double.parseDouble(stop_lat);
        this.stop_lon = Double.parseDouble(stop_lon);
        this.stop_code = stop_code;
        this.trip_head_sign = trip_headsign;
        this.route_short_name = route_short_name;
        this.sort_order = sort_order;
        this.agency=agency;
        this.route_type=route_type;
        this.dataSource=dataSource;
    }

    /**
     * Sets no id, direction_id or sort_order, which stay 0, and leaves route_type and dataSource
     * at their -1 markers.
     */
    public Stop(String stop_id, String stop_name, double stop_lat, double stop_lon, String stop_code, String trip_headsign, String route_short_name, String agency) {
        this.stop_id = stop_id;
        this.stop_name = stop_name;
        this.stop_lat = stop_lat;
        this.stop_lon = stop_lon;
        this.stop_code = stop_code;
        this.trip_head_sign = trip_headsign;
        this.route_short_name = route_short_name;
        this.agency=agency;
    }

    public int getSort_order() {
        return sort_order;
    }

    public String getStop_code() {
        return stop_code;
    }

    public String getStop_id() {
        return stop_id;
    }

    public double getStop_lat() {
        return stop_lat;
    }

    public double getStop_lon() {
        return stop_lon;
    }

    public String getStop_name() {
        return stop_name;
    }

    /**
     * Returns the same stop_name as getStop_name.
     */
    public String getTitle() {
        return stop_name;
    }

    public String getTowards() {
        return trip_head_sign;
    }

    /**
     * Turns distance into a whole-number string with a floor of "1". A distance of 450 gives
     * 450/100 = 4.5, cut to 4, so "4"; a distance of 80 gives 0, which is raised to "1". Distance
     * is 0 until setDistance is called, so an unset stop also reports "1".
     */
    public String getWalkingTime() {

        String walkingTime="1";

        try {

            // The cast drops the fraction toward zero; NaN becomes 0 and very large values clamp
            // at Integer.MAX_VALUE.
            int WalkingTime= (int) (distance/100);

            // Any result below 1, including the negative results of a negative distance, is
            // reported as "1".
            walkingTime=WalkingTime>=1?String.valueOf(WalkingTime):"1";

        }
        catch (Exception e)
        { }

        return walkingTime;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public void setAgency_color(String agency_color) {
        this.agency_color = agency_color;
    }

    public void setAgency_friendly_name(String agency_friendly_name) {
        this.agency_friendly_name = agency_friendly_name;
    }

    public void setAgency_text_color(String agency_text_color) {
        this.agency_text_color = agency_text_color;
    }

    public void setAllRoutes(String allRoutes) {
        this.allRoutes = allRoutes;
    }

    public void setCachedMinute(String cachedMinute) {
        this.cachedMinute = cachedMinute;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public void setDirection_id(int direction_id) {
        this.direction_id = direction_id;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPredictions(List<Prediction> predictions) {
        this.predictions = predictions;
    }

    /**
     * Writes route_short_name, the value getRoute returns; setRouteTitle writes route_long_name
     * instead.
     */
    public void setRoute(String route_short_name) {
        this.route_short_name = route_short_name;
    }

    public void setRouteBranch(String routeBranch) {
        this.routeBranch = routeBranch;
    }

    public void setRouteTitle(String route_long_name) {
        this.route_long_name = route_long_name;
    }

    public void setRouteType(int route_type) {
        this.route_type = route_type;
    }

    public String getRoute_color() {
        return route_color;
    }

    public void setRoute_color(String route_color) {
        this.route_color = route_color;
    }

    public String getRoute_text_color() {
        return route_text_color;
    }

    public void setRoute_text_color(String route_text_color) {
        this.route_text_color = route_text_color;
    }

    public void setSort_order(int sort_order) {
        this.sort_order = sort_order;
    }

    public void setStop_code(String stop_code) {
        this.stop_code = stop_code;
    }

    public void setStop_id(String stop_id) {
        this.stop_id = stop_id;
    }

    public void setStop_lat(double stop_lat) {
        this.stop_lat = stop_lat;
    }

    public void setStop_lon(double stop_lon) {
        this.stop_lon = stop_lon;
    }

    public void setStop_name(String stop_name) {
        this.stop_name = stop_name;
    }

    /**
     * Writes trip_head_sign, which is read back through getTowards.
     */
    public void setTowards(String trip_head_sign) {
        this.trip_head_sign = trip_head_sign;
    }
}
