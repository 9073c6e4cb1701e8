/*
 * Holds one row of arrival data for a stop: route and agency details, upcoming minutes with the
 * vehicles and trips behind them, and an int layout code. The layout code comes from the constants
 * below and tells the row type. Gson maps JSON keys to fields through the @SerializedName names.
 * Because a public no-arg constructor exists, field initializers run first, so keys missing from
 * the JSON keep those defaults. The other constructors build rows in code, each leaving the fields
 * it does not take at their defaults.
 */
package com.mellavio.transitprediction.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Prediction {

	/**
	 * The layout codes run from 0 to 8 and are stored in layout; rows created without a layout
	 * argument get Realtime.
	 */
	public static final int Realtime=0;
	public static final int Scheduled=1;
	public static final int Disabled=2;
	public static final int Blank=3;
	public static final int Button=4;
	public static final int Help=5;
	public static final int Service_Alert=6;
	public static final int Timetable=7;
	public static final int Timetable_Header=8;

	@SerializedName("agency")
	private String agency;
	
	@SerializedName("agency_color")
	private String agency_color;
	
	@SerializedName("agency_friendly_name")
	private String agency_friendly_name;
	
	@SerializedName("agency_text_color")
	private String agency_text_color;

	@SerializedName("arrival_time")
	private int arrival_time;

	@SerializedName("route_color")
	private String route_color;

	@SerializedName("route_text_color")
	private String route_text_color;

    @SerializedName("trip_id")
    private String trip_id;
	
	@SerializedName("displayName")
    private String displayName = null;
	
	@SerializedName("canTrackBuses")
    private boolean canTrackBuses = true;
		
	@SerializedName("layout")
    private int layout = Realtime;
	
	/**
	 * Defaults to 3 when neither JSON nor a setter supplies a value.
	 */
	@SerializedName("route_type")
    private int route_type = 3;

	private boolean serviceAlertExist=false;
	
	/**
	 * The JSON key is routeBranch, not branch.
	 */
	@SerializedName("routeBranch")
    private String branch;
	
	@SerializedName("towards")
    private String towards;
	
	@SerializedName("routeTitle")
    private String routeTitle;
	
	@SerializedName("route")
    private String route;
	
	@SerializedName("minutes")
    private List<Integer> minutes;
	
	@SerializedName("vehicles")
    private List<String> vehicles;
	
	@SerializedName("trips")
    private List<String> trips;

	public Prediction()
	{
	}
	
	/**
	 * Sets only the layout, leaving every list and text field null.
	 */
	public Prediction(int layout)
	{
		this.layout =layout;
	}

	/**
	 * Sets the branch and layout only; the lists stay null.
	 */
	public Prediction(String branch, int layout)
	{
		this.branch = branch;
		this.layout =layout;
	}

	/**
	 * Sets layout but not trips, so getTrips returns null for rows built this way.
	 */
	public Prediction(String branch, String towards, String routeTitle, String route, List<Integer> minutes, List<String> vehicles, int layout)
	{
		this.branch = branch;
		this.towards = towards;
		this.routeTitle = routeTitle;
		this.route = route;
		this.minutes = minutes;
		this.vehicles = vehicles;
		this.layout =layout;
	}

    /**
     * Sets trips but not layout, so these rows keep the default Realtime.
     */
    public Prediction( String branch, String towards, String routeTitle, String route, List<Integer> minutes, List<String> vehicles, List<String> trips)
    {
        this.branch = branch;
        this.towards = towards;
        this.routeTitle = routeTitle;
        this.route = route;
        this.minutes = minutes;
        this.vehicles = vehicles;
        this.trips = trips;
    }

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

	public int getArrival_time() {
		return arrival_time;
	}

	public String getBranch() {
		return branch;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getLayout() {
		return layout;
	}

	public List<Integer> getMinutes() {
		return minutes;
	}

	public String getRoute() {
		return route;
	}

	public String getRouteTitle() {
		return routeTitle;
	}

	public String getRoute_color() {
		return route_color;
	}

	public String getRoute_text_color() {
		return route_text_color;
	}

	public int getRoute_type() {
		return route_type;
	}

	public String getTowards() {
		return towards;
	}

	public String getTrip_id() {
		return trip_id;
	}

    public List<String> getTrips()  {
        return trips;
    }

	/**
	 * Returns the list stored under the JSON key vehicles; the accessors use the singular name
	 * getVehicle and setVehicle.
	 */
	public List<String> getVehicle() {
		return vehicles;
	}

	public boolean isCanTrackBuses() {
		return canTrackBuses;
	}

	public boolean isServiceAlertExist() {
		return serviceAlertExist;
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

	public void setArrival_time(int arrival_time) {
		this.arrival_time = arrival_time;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public void setCanTrackBuses(boolean canTrackBuses) {
		this.canTrackBuses = canTrackBuses;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public void setMinutes(List<Integer> minutes) {
		this.minutes = minutes;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public void setRouteTitle(String routeTitle) {
		this.routeTitle = routeTitle;
	}

	public void setRoute_color(String route_color) {
		this.route_color = route_color;
	}

	public void setRoute_text_color(String route_text_color) {
		this.route_text_color = route_text_color;
	}

	public void setRoute_type(int route_type) {
		this.route_type = route_type;
	}

	public void setServiceAlertExist(boolean serviceAlertExist) {
		this.serviceAlertExist = serviceAlertExist;
	}

	public void setTowards(String towards) {
		this.towards = towards;
	}

	public void setTrip_id(String trip_id) {
		this.trip_id = trip_id;
	}

    public void setTrips(List<String> trips) {
        this.trips = trips;
    }

	public void setVehicle(List<String> vehicle) {
		this.vehicles = vehicle;
	}



}
