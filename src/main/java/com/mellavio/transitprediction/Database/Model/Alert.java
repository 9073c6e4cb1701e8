/*
 * Holds one alert record: its id, image, layout code, three timestamps, title, logo URL,
 * description, a ready-made "time ago" text, and the routes and stops it affects. There is no
 * explicit constructor, so an instance starts with every field at its default (null or 0) and is
 * filled through setters. Getters return exactly what was stored.
 */
package com.mellavio.transitprediction.Database.Model;

import java.util.Date;
import java.util.List;

public class Alert {
    private int id;
    private String image;
    /**
     * An int layout code, 0 until setLayout is called; this class gives the number no meaning of
     * its own.
     */
    private int layout;
    /**
     * java.util.Date is mutable and is stored and returned by reference, so a caller that changes
     * a Date it passed in or received also changes this alert's value.
     */
    private Date dateForAction;
    private Date dateCreated;
    private Date dateUpdated;
    private String title;
    private String logoUrl;
    private String description;
    /**
     * timeAgo is stored text and is not computed from dateCreated or dateUpdated here, so it does
     * not update as time passes or when the dates change.
     */
    private String timeAgo;
    /**
     * Both lists stay null until their setters are called. Callers should check for null before
     * iterating them.
     */
    private List<String> affectedRoutes;
    private List<String> affectedStops;

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getLayout() {
        return layout;
    }

    public Date getDateForAction() {
        return dateForAction;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateUpdated() {
        return dateUpdated;
    }

    public String getTitle() {
        return title;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public List<String> getAffectedRoutes() {
        return affectedRoutes;
    }

    public List<String> getAffectedStops() {
        return affectedStops;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setDateForAction(Date dateForAction) {
        this.dateForAction = dateForAction;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateUpdated(Date dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public void setAffectedRoutes(List<String> affectedRoutes) {
        this.affectedRoutes = affectedRoutes;
    }

    public void setAffectedStops(List<String> affectedStops) {
        this.affectedStops = affectedStops;
    }
}
