/*
 * One trip in a Direction: its id, name and headsign, the prediction and schedule values as raw
 * strings, and an optional Vehicle. Nothing is parsed when values are set; only getPre_away_int
 * converts a value.
 */
package com.mellavio.transitprediction.MBTA.Model;

public class Trip {

    String pre_away;
    String pre_dt;
    String sch_arr_dt;
    String sch_dep_dt;
    String trip_headsign;
    String trip_id;
    String trip_name;
    /**
     * Null when none was set, so callers need to check it before reading its fields.
     */
    Vehicle vehicle;

    public String getPre_away() {
        return pre_away;
    }

    /**
     * Parses pre_away with Integer.parseInt on every call, so "120" gives 120. A null value throws
     * NumberFormatException, as do an empty string, a decimal such as "12.5" and a value past the
     * int range.
     */
    public int getPre_away_int() {
        return Integer.parseInt(pre_away);
    }

    public String getPre_dt() {
        return pre_dt;
    }

    public String getSch_arr_dt() {
        return sch_arr_dt;
    }

    public String getSch_dep_dt() {
        return sch_dep_dt;
    }

    public String getTrip_headsign() {
        return trip_headsign;
    }

    public String getTrip_id() {
        return trip_id;
    }

    public String getTrip_name() {
        return trip_name;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setPre_away(String pre_away) {
        this.pre_away = pre_away;
    }

    public void setPre_dt(String pre_dt) {
        this.pre_dt = pre_dt;
    }

    public void setSch_arr_dt(String sch_arr_dt) {
        this.sch_arr_dt = sch_arr_dt;
    }

    public void setSch_dep_dt(String sch_dep_dt) {
        this.sch_dep_dt = sch_dep_dt;
    }

    public void setTrip_headsign(String trip_headsign) {
        this.trip_headsign = trip_headsign;
    }

    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public void setTrip_name(String trip_name) {
        this.trip_name = trip_name;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }
}
