package com.mellavio.citytransit.model;

/**
 * Per-stop vehicle settings; limit defaults to 3 and status to 0 unless a constructor or setter
 * changes them.
 */
public class VehicleInfo {

    private float rating;

    /**
     * Only the full constructor sets sequence; other forms leave it at 0.
     */
    private int sequence, limit = 3, status = 0;

    private String agencyName;

    private String stopName;

    private String routeTitle;

    private String direction;

    private String color;

    private String textColor;

    private String url;

    private int interval;

    private String label;

    private String note;

    /**
     * No constructor or setter shown here changes enabled, so it stays false.
     */
    private boolean enabled = false;

    public VehicleInfo() {

    }

    public VehicleInfo(final int sequence, final String agencyName, final String stopName, final String routeTitle, final String direction, final String color, final String textColor,
                       final String url, final int interval, final String label, final int limit, final int status, final String note) {
        this.sequence = sequence;
        this.agencyName = agencyName;
        this.stopName = stopName;
        this.routeTitle = routeTitle;
        this.direction = direction;
        this.color = color;
        this.textColor = textColor;
        this.url = url;
        this.interval = interval;
        this.label = label;
        this.limit = limit;
        this.status = status;
        this.note = note;
    }

    /**
     * This form keeps the defaults: limit 3, status 0, rating 0, interval 0, with note null.
     */
    public VehicleInfo(final String agencyName, final String stopName, final String routeTitle, final String direction, final String color, final String textColor, final String url,
                       final String label) {
        this.agencyName = agencyName;
        this.stopName = stopName;
        this.routeTitle = routeTitle;
        this.direction = direction;
        this.color = color;
        this.textColor = textColor;
        this.url = url;
        this.label = label;
    }

    /**
     * Like the short form plus rating, limit, status and note; sequence and interval stay 0.
     */
    public VehicleInfo(final String agencyName, final String stopName, final String routeTitle, final String direction, final String color, final String textColor, final String url,
                       final String label, final float rating, final int limit, final int status, final String note) {
        this.agencyName = agencyName;
        this.stopName = stopName;
        this.routeTitle = routeTitle;
        this.direction = direction;
        this.color = color;
        this.textColor = textColor;
        this.url = url;
        this.label = label;
        this.rating = rating;
        this.limit = limit;
        this.status = status;
        this.note = note;
    }

    public float getRating() {
        return rating;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public int getSequence() {
        return sequence;
    }

    public void setLimit(final int limit) {
        this.limit = limit;
    }

    public void setAgencyName(final String agencyName) {
        this.agencyName = agencyName;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(final String color) {
        this.color = color;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public String getStopName() {
        return stopName;
    }

    public void setNote(final String note) {
        this.note = note;
    }

    public String getRouteTitle() {
        return routeTitle;
    }

    public String getDirection() {
        return direction;
    }

    public String getColor() {
        return color;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public String getNote() {
        return note;
    }

    public int getLimit() {
        return limit;
    }
}
