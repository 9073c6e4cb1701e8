/*
 * Carries a stop's identity (tag, stopId, route, agency), position as latitude and longitude
 * strings, display labels (stopName, towards, shortName), and ordering and distance values. Its
 * three constructors fill different subsets: only one takes id and sortOrder and another takes
 * distance, so which getters hold real data depends on how the object was built. After
 * construction, setters can change source, agency, mode, tag, stopId, route and shortName.
 * stopName, lat, lon, towards, id, distance and sortOrder keep their constructed values. Getters
 * return the stored values as they are, with no parsing, validation or derived fields.
 */
package com.mellavio.citytransit.model;

/**
 * One stop on a route, as the stops, favorites and recent_stops tables hold it; mode defaults to 3
 * and source to 0 unless a constructor or setter changes them.
 */
public class VehicleInfo {

    /**
     * Only the long String-first constructor sets this, and there is no setter, so objects from
     * the other two forms report 0.
     */
    private float distance;

    /**
     * Only the full constructor sets id; other forms leave it at 0.
     */
    private int id, mode = 3, source = 0;

    private String tag;

    private String stopName;

    /**
     * Latitude and longitude are kept as the strings passed in; nothing here parses them or checks
     * their range, so a caller that needs numbers must convert them and handle malformed or null
     * text.
     */
    private String lat;

    private String lon;

    private String stopId;

    private String towards;

    private String route;

    /**
     * Set only by the id constructor; the other forms leave it at 0.
     */
    private int sortOrder;

    private String agency;

    private String shortName;

    private boolean enabled = false;

    public VehicleInfo() {

    }

    /**
     * The only form that takes id and sortOrder, but it does not take distance, so getDistance
     * returns 0 for objects built this way.
     */
    public VehicleInfo(final int id, final String tag, final String stopName, final String lat, final String lon, final String stopId, final String towards,
                       final String route, final int sortOrder, final String agency, final int mode, final int source, final String shortName) {
        this.id = id;
        this.tag = tag;
        this.stopName = stopName;
        this.lat = lat;
        this.lon = lon;
        this.stopId = stopId;
        this.towards = towards;
        this.route = route;
        this.sortOrder = sortOrder;
        this.agency = agency;
        this.mode = mode;
        this.source = source;
        this.shortName = shortName;
    }

    /**
     * This form keeps the defaults: mode 3, source 0, distance 0, sortOrder 0, with shortName null.
     */
    public VehicleInfo(final String tag, final String stopName, final String lat, final String lon, final String stopId, final String towards, final String route,
                       final String agency) {
        this.tag = tag;
        this.stopName = stopName;
        this.lat = lat;
        this.lon = lon;
        this.stopId = stopId;
        this.towards = towards;
        this.route = route;
        this.agency = agency;
    }

    /**
     * Like the short form plus distance, mode, source and shortName; id and sortOrder stay 0.
     */
    public VehicleInfo(final String tag, final String stopName, final String lat, final String lon, final String stopId, final String towards, final String route,
                       final String agency, final float distance, final int mode, final int source, final String shortName) {
        this.tag = tag;
        this.stopName = stopName;
        this.lat = lat;
        this.lon = lon;
        this.stopId = stopId;
        this.towards = towards;
        this.route = route;
        this.agency = agency;
        this.distance = distance;
        this.mode = mode;
        this.source = source;
        this.shortName = shortName;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * A setter changes only its own field; for example, a call to setMode(1) on a short-form
     * object changes mode from 3 to 1 and leaves source at 0.
     */
    public void setSource(final int source) {
        this.source = source;
    }

    public void setAgency(final String agency) {
        this.agency = agency;
    }

    public int getId() {
        return id;
    }

    public void setMode(final int mode) {
        this.mode = mode;
    }

    public void setTag(final String tag) {
        this.tag = tag;
    }

    public String getAgency() {
        return agency;
    }

    public void setStopId(final String stopId) {
        this.stopId = stopId;
    }

    public String getTag() {
        return tag;
    }

    public void setRoute(final String route) {
        this.route = route;
    }

    public String getStopName() {
        return stopName;
    }

    public void setShortName(final String shortName) {
        this.shortName = shortName;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getStopId() {
        return stopId;
    }

    public String getTowards() {
        return towards;
    }

    public String getRoute() {
        return route;
    }

    public int getSource() {
        return source;
    }

    public String getShortName() {
        return shortName;
    }

    public int getMode() {
        return mode;
    }
}
