/*
 * Wraps one list entry whose int type, chosen from the constants below, tells which payload field
 * the entry carries: a stop, route, tweet, city, one of two alert kinds, a header with an icon, an
 * address or a scheduled arrival. Each constructor sets one payload and the type. The payload
 * fields it does not set stay null, and nothing checks that the type matches the payload. Readers
 * are expected to switch on getType and then call the matching getter.
 */
package com.mellavio.transitprediction.Database.Model;

import com.mellavio.transitprediction.MBTA.Model.ServiceAlert;
import com.mellavio.transitprediction.Model.ScheduledArrival;
import com.mellavio.transitprediction.Model.Tweet;

public class CommonModel {
    /**
     * The type codes run from 0 to 32 without gaps or duplicates. Several share a simple name with
     * a class (Route, Stop, Tweet, City, ServiceAlert, ScheduledArrival). Inside this class, such
     * a name used as an expression means the int constant, and used as a type it means the class.
     */
    public static final int Favorite = 0;
    public static final int Recent = 1;
    public static final int NearBy = 2;
    public static final int Route = 3;
    public static final int Header = 4;
    public static final int SubHeader = 5;
    public static final int Stop = 6;
    public static final int Tweet = 7;
    public static final int No_Favorite = 8;
    public static final int ServiceAlert = 9;
    public static final int Warning = 10;
    public static final int App_Help = 11;
    public static final int Blank = 12;
    public static final int Message = 13;
    public static final int ServiceAlertV1 = 14;
    public static final int GetMeSomewhere = 15;
    public static final int Saved_Address_Nearby = 16;
    public static final int Add_Address = 17;
    public static final int HeaderWithImage = 18;
    public static final int City = 19;
    public static final int Searched_Address = 20;
    public static final int Saved_Address = 21;
    public static final int Recent_Search = 22;
    public static final int Home_Address = 23;
    public static final int Work_Address = 24;
    public static final int My_Location = 25;
    public static final int Choose_On_Map = 26;
    public static final int Footer = 27;
    public static final int ScheduledArrival = 28;
    public static final int Saved_ScheduledArrival = 29;
    public static final int GoogleMap = 30;
    public static final int FindNearby = 31;
    public static final int HeaderNearby = 32;

    /**
     * Defaults to 0, which equals Favorite, when the no-argument constructor is used and setType
     * is not called.
     */
    private int type;

    private Stop stop;
    private Route route;
    private Tweet tweet;
    private City city;
    private Alert alertV1;
    private ServiceAlert alert;
    private int imgIcon;
    private String header;
    private Address address;
    private ScheduledArrival arrival;


    /**
     * Leaves type at 0 (Favorite) and every payload field null or 0.
     */
    public CommonModel() {
    }

    public CommonModel(int type) {
        this.type = type;
    }

    public CommonModel(City city, int type) {
        this.city = city;
        this.type = type;
    }

    /**
     * Each constructor of this shape stores its argument in the field for that class and records
     * the type the caller passes. The field, not the type code, decides which getter returns the
     * payload.
     */
    public CommonModel(ServiceAlert header, int type) {
        this.alert = header;
        this.type = type;
    }

    public CommonModel(Alert header, int type) {
        this.alertV1 = header;
        this.type = type;
    }

    /**
     * The only constructor that sets both header and imgIcon. The two-argument String overload
     * below leaves imgIcon at 0.
     */
    public CommonModel(String header, int imgIcon, int type) {
        this.header = header;
        this.imgIcon = imgIcon;
        this.type = type;
    }

    public CommonModel(Address address, int type) {
        this.address = address;
        this.type = type;
    }

    public CommonModel(String header, int type) {
        this.header = header;
        this.type = type;
    }

    public CommonModel(Route header, int type) {
        this.route = header;
        this.type = type;
    }

    public CommonModel(Tweet header, int type) {
        this.tweet = header;
        this.type = type;
    }

    public CommonModel(Stop header, int type) {
        this.stop = header;
        this.type = type;
    }


    public Address getAddress() {
        return address;
    }

    public ServiceAlert getAlert() {
        return alert;
    }

    public Alert getAlertV1() {
        return alertV1;
    }

    public City getCity() {
        return city;
    }

    public String getHeader() {
        return header;
    }

    public int getImgIcon() {
        return imgIcon;
    }

    public Route getRoute() {
        return route;
    }

    public Stop getStop() {
        return stop;
    }

    public Tweet getTweet() {
        return tweet;
    }

    /**
     * Callers compare this value with the constants above to decide which getter holds the
     * payload.
     */
    public int getType() {
        return type;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setAlert(ServiceAlert alert) {
        this.alert = alert;
    }

    public void setAlertV1(Alert alertV1) {
        this.alertV1 = alertV1;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setImgIcon(int imgIcon) {
        this.imgIcon = imgIcon;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }

    public void setTweet(Tweet tweet) {
        this.tweet = tweet;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Fixes type to 28. Here ScheduledArrival names the int constant, not the imported class,
     * because in an expression Java resolves a simple name to the field first.
     */
    public CommonModel(ScheduledArrival header){
        this.arrival = header;
        this.type = ScheduledArrival;
    }

    /**
     * Non-null only after this class's ScheduledArrival constructor or setArrival has run.
     */
    public ScheduledArrival getArrival() {
        return arrival;
    }

    public void setArrival(ScheduledArrival arrival) {
        this.arrival = arrival;
    }
}
