/*
 * Holds one alert for display: agency, route, numeric id and mode, title, description, a
 * relative-time string, an image URL and two dates. Some accessor pairs use names that differ from
 * their fields. getImgUrl and setImgUrl work on logoUrl, and getPostedDate and setPostedDate work
 * on dateCreated, the same field that getDateCreated and setDateCreated use.
 */
package com.mellavio.transitprediction.MBTA.Model;

import java.util.Date;

public class ServiceAlert {

    String agency;
    String route;
    int id;
    int mode;
    String description;
    String title;
    /**
     * Starts empty rather than null, so getTimeAgo returns "" until setTimeAgo is called.
     */
    String timeAgo = "";
    String logoUrl;
    Date dateCreated;
    Date effectDate;


    public ServiceAlert() {
    }

    /**
     * Sets only the title and description; id and mode stay 0 and both dates stay null.
     */
    public ServiceAlert(String title, String description) {
        this.description = description;
        this.title = title;
    }

    public String getAgency() {
        return agency;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public String getDescription() {
        return description;
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return logoUrl;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Alias of getDateCreated; a setPostedDate call changes what both return.
     */
    public Date getPostedDate() {
        return dateCreated;
    }

    public String getRoute() {
        return route;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public String getTitle() {
        return title;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    /**
     * Stores the given Date object itself, so changing that object later changes this alert's
     * date.
     */
    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPostedDate(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
