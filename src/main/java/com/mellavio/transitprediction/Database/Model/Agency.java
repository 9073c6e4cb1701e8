/*
 * Holds one transit agency: its identity, display strings and colours, a data-source code, an
 * alert setting, a route-service-alert flag, and the routes and agency maps attached to it. The
 * four constructors each fill a different subset of fields, and any field a constructor skips
 * keeps its Java default (null, 0 or false). Getters and setters only read and write fields. The
 * two lists are stored and returned by reference, so a caller that changes a returned list changes
 * this agency's list.
 */
package com.mellavio.transitprediction.Database.Model;

import java.util.List;

public class Agency {
    private int id;
    private String name;
    private String friendlyName;
    private String color;
    private String textColor;
    private String title;
    private String twitterId;
    /**
     * The accessors for this field are spelled getDatasource and setDatasource, with a lowercase
     * s, unlike the field name.
     */
    private int dataSource;
    private int customTransitAlert;


    private boolean routeServiceAlert;

    /**
     * No constructor sets routes or maps, so both stay null until setRoutes or setMaps is called,
     * and the getters return null before that.
     */
    private List<Route> routes;
    private List<com.mellavio.transitprediction.Model.Agency.AgencyMap> maps;


    public Agency() {
    }

    /**
     * This constructor leaves friendlyName, color, textColor and twitterId null,
     * customTransitAlert 0 and routeServiceAlert false.
     */
    public Agency(int id, String name, String title, int dataSource) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.dataSource = dataSource;
    }

    /**
     * Same as the full constructor but fixes routeServiceAlert to false.
     */
    public Agency(int id, String name,String friendlyName, String color, String textColor, String title, int dataSource, int customTransitAlert, String twitterId) {
        this.id = id;
        this.name = name;
        this.friendlyName = friendlyName;
        this.color = color;
        this.textColor = textColor;
        this.title = title;
        this.dataSource = dataSource;
        this.customTransitAlert = customTransitAlert;
        this.twitterId = twitterId;
        this.routeServiceAlert = false;
    }

    /**
     * The parameter order differs from the field order: twitterId follows customTransitAlert.
     * Because several parameters are adjacent Strings, arguments passed in the wrong order still
     * compile and land in the wrong fields.
     */
    public Agency(int id, String name,String friendlyName, String color, String textColor, String title, int dataSource, int customTransitAlert, String twitterId,boolean routeServiceAlert) {
        this.id = id;
        this.name = name;
        this.friendlyName = friendlyName;
        this.color = color;
        this.textColor = textColor;
        this.title = title;
        this.dataSource = dataSource;
        this.customTransitAlert = customTransitAlert;
        this.twitterId = twitterId;
        this.routeServiceAlert = routeServiceAlert;
    }

    public String getColor() {
        return color;
    }

    public int getCustomTransitAlert() {
        return customTransitAlert;
    }

    /**
     * Returns the dataSource field; the different spelling of the accessor does not change what it
     * reads.
     */
    public int getDatasource() {
        return dataSource;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the stored list itself, or null if setMaps was never called.
     */
    public List<com.mellavio.transitprediction.Model.Agency.AgencyMap> getMaps() {
        return maps;
    }

    public String getName() {
        return name;
    }

    public List<Route> getRoutes() {
        return routes;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTitle() {
        return title;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public boolean isRouteServiceAlert() {
        return routeServiceAlert;
    }


    public void setColor(String color) {
        this.color = color;
    }

    public void setCustomTransitAlert(int customTransitAlert) {
        this.customTransitAlert = customTransitAlert;
    }

    public void setDatasource(int dataSource) {
        this.dataSource = dataSource;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMaps(List<com.mellavio.transitprediction.Model.Agency.AgencyMap> maps) {
        this.maps = maps;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRouteServiceAlert(boolean routeServiceAlert) {
        this.routeServiceAlert = routeServiceAlert;
    }

    public void setRoutes(List<Route> routes) {
        this.routes = routes;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTwitterId(String twitterId) {
        this.twitterId = twitterId;
    }
}
