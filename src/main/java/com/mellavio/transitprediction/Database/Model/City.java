/*
 * Holds one city: its name, state, country, coordinates, the agencies that serve it, and display
 * flags and an image id. getAgencyNames and getWeatherCity build strings from the stored fields.
 * All other members are plain field accessors.
 */
package com.mellavio.transitprediction.Database.Model;

import java.util.List;

public class City {
    private String name;
    private String state;
    private String country;
    private double lat;
    private double lon;

    /**
     * This stays null until setAgencies is called. getAgencyNames iterates it without a null
     * check.
     */
    private List<Agency> agencies;

    private boolean popular;
    private String searchableData;
    private boolean trip_planner;
    private int img;

    public City() {
    }

    /**
     * This constructor leaves agencies null, popular and trip_planner false, searchableData null
     * and img 0.
     */
    public City(String name, String state, String country, double lat, double lon) {
        this.name = name;
        this.state = state;
        this.country = country;
        this.lat = lat;
        this.lon = lon;
    }

    public List<Agency> getAgencies() {
        return agencies;
    }

    /**
     * Builds a comma-separated list of agency names, each wrapped in single quotes. Agencies A and
     * B give 'A','B'. Comparing the counter i with size()-1 keeps a comma off the last entry. An
     * empty list gives "", a null name appears as 'null', and a null agencies list throws
     * NullPointerException.
     */
    public String getAgencyNames() {
        String str = "";
        int i = 0;
        for (Agency agency : agencies) {
            str += "'" + agency.getName() + "'";
            if (i != agencies.size() - 1) {
                str += ",";
            }
            i++;
        }
        return str;
    }

    public String getCountry() {
        return country;
    }

    public int getImg() {
        return img;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getName() {
        return name;
    }

    public String getSearchableData() {
        return searchableData;
    }

    public String getState() {
        return state;
    }

    /**
     * Joins name and country with a comma. Name "Springfield" and country "US" give
     * "Springfield,US"; a null part appears as the text "null".
     */
    public String getWeatherCity() {
        return name + "," + country;
    }

    public boolean isPopular() {
        return popular;
    }

    public boolean isTrip_planner() {
        return trip_planner;
    }

    public void setAgencies(List<Agency> agencies) {
        this.agencies = agencies;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPopular(boolean popular) {
        this.popular = popular;
    }

    public void setSearchableData(String searchableData) {
        this.searchableData = searchableData;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTrip_planner(boolean trip_planner) {
        this.trip_planner = trip_planner;
    }
}
