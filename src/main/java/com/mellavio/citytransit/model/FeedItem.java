/*
 * Tags a feed entry with an int kind and one payload, which is a vehicle stop, route, alert, tweet
 * or text; each constructor except the empty one fills exactly one payload plus kind and leaves
 * the other references null.
 */
package com.mellavio.citytransit.model;

import com.mellavio.transitprediction.Database.Model.Alert;
import com.mellavio.transitprediction.Model.Tweet;

public class FeedItem {

    public VehicleInfo vehicle;

    public Tweet       tweet;

    public Alert       alert;

    public String      text;

    public Route      route;

    public int         kind;

    /**
     * Leaves kind at 0 and every payload null, and since the fields are public, callers may fill
     * them directly afterwards.
     */
    public FeedItem() {

    }

    public FeedItem(final int kind) {
        this.kind = kind;
    }

    public FeedItem(Route route, int kind) {
        this.route = route;
        this.kind = kind;
    }

    public FeedItem(VehicleInfo vehicle, int kind) {
        this.vehicle = vehicle;
        this.kind = kind;
    }

    public FeedItem(Alert alert, int kind) {
        this.alert = alert;
        this.kind = kind;
    }

    public FeedItem(Tweet tweet, int kind) {
        this.tweet = tweet;
        this.kind = kind;
    }

    /**
     * A null text still produces an entry, so readers should not take a text kind as proof that
     * getText is non-null.
     */
    public FeedItem(String text, int kind) {
        this.text = text;
        this.kind = kind;
    }

    public VehicleInfo getVehicle() {
        return vehicle;
    }

    public Route getRoute() {
        return route;
    }

    public int getKind() {
        return kind;
    }

    public String getText() {
        return text;
    }

    public Tweet getTweet() {
        return tweet;
    }

    public Alert getAlert() {
        return alert;
    }
}
