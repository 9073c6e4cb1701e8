/*
 * Holds one row for a list, tagged by an int type that tells readers which getters carry data: a
 * title with an optional icon or subtitle, a TransitMessage, or a Weather.
 */
package com.mellavio.citytransit.model;

import android.graphics.drawable.Drawable;

import com.mellavio.transitprediction.Model.TransitMessage;
import com.mellavio.transitprediction.Model.Weather;

/**
 * One row of a display list; each constructor fills only its own fields, so unset references stay
 * null and action stays 0.
 */
public class DisplayItem {

    int             action;

    int             type;

    /**
     * Starts as an empty string, so the message and weather forms return "" rather than null from
     * getTitle, while the title constructors can still store null.
     */
    String          title   = "";

    TransitMessage  message;

    String          subtitle;

    Weather         weather;

    Drawable        icon;

    public DisplayItem(final int action, final String title, final int type) {
        this.action = action;
        this.title = title;
        this.type = type;
    }

    public DisplayItem(final int action, final String title, final Drawable icon, final int type) {
        this.action = action;
        this.title = title;
        this.icon = icon;
        this.type = type;
    }

    /**
     * This form leaves action at 0 and icon null.
     */
    public DisplayItem(final int type, final String title, final String subtitle) {
        // Here the first int is the type, not the action as in the other title forms, so passing
        // arguments in the other forms' order silently swaps their meaning.
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
    }

    public DisplayItem(TransitMessage message, int type) {
        this.message = message;
        this.type = type;
    }

    /**
     * Leaves title at "" and action at 0, so a caller must check type before reading anything
     * other than getWeather.
     */
    public DisplayItem(Weather weather, int type) {
        this.weather = weather;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public int getAction() {
        return action;
    }

    public Weather getWeather() {
        return weather;
    }

    public TransitMessage getMessage() {
        return message;
    }
}
