/*
 * Holds one transit route: its id, short and long names, colours, route type, agency references,
 * data source, sort order and its directions. The two constructors fill different subsets.
 * getFullname builds a display name, and some colour getters turn null into "". Several getters
 * are aliases that return the same field under another name.
 */
package com.mellavio.transitprediction.Database.Model;

import java.util.List;

public class Route {
    private int id;
    private String route_short_name;
    private String route_long_name;
    /**
     * A route refers to its agency three ways: agency (a String), agency_id (an int) and
     * agency_name (a String). No constructor sets agency_name, so only setAgency_name fills it.
     */
    private String agency;
    private int route_type;
    private String route_color;
    private String route_text_color;
    private int agency_id;
    private int datasource;

    /**
     * Only the second constructor sets sort_order. The first leaves it at 0, as does the
     * no-argument constructor.
     */
    private int sort_order;

    /**
     * This stays null until setDirections is called.
     */
    private List<Direction> directions;
    private String agency_name;

    public Route() {
    }

    /**
     * This constructor takes route_type before agency_id and agency, and leaves sort_order 0. The
     * other constructor takes agency before route_type, adds sort_order and leaves agency_id 0.
     * Both start with the same five parameters, so the argument order must be matched to the
     * chosen overload.
     */
    public Route(int id, String route_short_name, String route_long_name, String route_color, String route_text_color, int route_type, int agency_id, String agency, int datasource) {
        this.id = id;
        this.route_short_name = route_short_name;
        this.route_long_name = route_long_name;
        this.route_color = route_color;
        this.route_text_color = route_text_color;
        this.route_type = route_type;
        this.agency_id = agency_id;
        this.agency = agency;
        this.datasource = datasource;
    }

    public Route(int id, String route_short_name, String route_long_name, String route_color, String route_text_color, String agency, int route_type, int datasource, int sort_order) {
        this.id = id;
        this.route_short_name = route_short_name;
        this.route_long_name = route_long_name;
        this.route_color = route_color;
        this.route_text_color = route_text_color;
        this.agency = agency;
        this.route_type = route_type;
        this.datasource = datasource;
        this.sort_order = sort_order;
    }

    public String getAgency() {
        return agency;
    }

    public int getAgency_id() {
        return agency_id;
    }

    public String getAgency_name() {
        return agency_name;
    }

    /**
     * Returns route_color as stored, which can be null, while getRoute_color returns "" in that
     * case.
     */
    public String getColor() {
        return route_color;
    }

    public int getDatasource() {
        return datasource;
    }

    public List<Direction> getDirections() {
        return directions;
    }

    /**
     * Returns only the short name when both names are equal. Otherwise it joins them with a space,
     * so "1" and "Main St" give "1 Main St". A null short name throws NullPointerException, and a
     * null long name gives "1 null".
     */
    public String getFullname() {
        return route_short_name.equals(route_long_name) ? route_short_name : route_short_name + " " + route_long_name;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the same value as getRoute_text_color: route_text_color, or "" when it is null.
     */
    public String getOpposite_color() {
        return route_text_color == null ? "" : route_text_color;
    }

    public String getRoute_color() {
        return route_color == null ? "" : route_color;
    }

    public String getRoute_long_name() {
        return route_long_name;
    }

    public String getRoute_short_name() {
        return route_short_name;
    }

    public String getRoute_text_color() {
        return route_text_color == null ? "" : route_text_color;
    }

    public int getRoute_type() {
        return route_type;
    }

    public int getSort_order() {
        return sort_order;
    }

    /**
     * getTag returns the short name and getTitle returns the long name. Both return the raw
     * fields, which may be null.
     */
    public String getTag() {
        return route_short_name;
    }

    public String getTitle() {
        return route_long_name;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public void setAgency_id(int agency_id) {
        this.agency_id = agency_id;
    }

    public void setAgency_name(String agency_name) {
        this.agency_name = agency_name;
    }

    public void setDatasource(int datasource) {
        this.datasource = datasource;
    }

    public void setDirections(List<Direction> directions) {
        this.directions = directions;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRoute_color(String route_color) {
        this.route_color = route_color;
    }

    public void setRoute_long_name(String route_long_name) {
        this.route_long_name = route_long_name;
    }

    public void setRoute_short_name(String route_short_name) {
        this.route_short_name = route_short_name;
    }

    public void setRoute_text_color(String route_text_color) {
        this.route_text_color = route_text_color;
    }

    public void setRoute_type(int route_type) {
        this.route_type = route_type;
    }

    public void setSort_order(int sort_order) {
        this.sort_order = sort_order;
    }
}
