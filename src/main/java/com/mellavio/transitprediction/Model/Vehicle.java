/*
 * Describes one tracked vehicle: an id, a position as double latitude and longitude, and several
 * values kept as text. It also holds the trip it serves and an int layout code taken from the
 * ARROW, BUS and SUBWAY constants.
 */
package com.mellavio.transitprediction.Model;

public class Vehicle {
    private String id;
    private double lat;
    /**
     * secSinceReport, heading and isPredictable are kept as strings; no numeric or boolean parsing
     * happens here.
     */
    private String secSinceReport;
    private double lon;
    private String heading;
    private String isPredictable;
	 private String tripId;
    /**
     * New vehicles start with layout ARROW (0), whichever constructor is used. The forward
     * reference compiles because ARROW is a static constant.
     */
    private int layout=ARROW;
    
    public static final int ARROW=0;
    public static final int BUS=1;
    public static final int SUBWAY=2;

    public Vehicle()
    {

    }

    /**
     * Takes lat and lon before secSinceReport, unlike the field order. It leaves tripId null and
     * layout at ARROW.
     */
    public Vehicle(String id, double lat, double lon, String secSinceReport, String heading, String isPredictable)
    {
        this.id = id;
        this.lat = lat;
        this.lon = lon;
        this.secSinceReport = secSinceReport;
        this.heading = heading;
        this.isPredictable = isPredictable;
    }

    public String getHeading() {
        return heading;
    }

    public String getId() {
        return id;
    }

    public String getIsPredictable() {
        return isPredictable;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getSecSinceReport() {
        return secSinceReport;
    }
	 public String getTripId() {
		 return tripId;
	 }
    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsPredictable(String isPredictable) {
        this.isPredictable = isPredictable;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }


    public void setSecSinceReport(String secSinceReport) {
        this.secSinceReport = secSinceReport;
    }

	 public void setTripId(String tripId) {
		 this.tripId = tripId;
	 }

    public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

}
