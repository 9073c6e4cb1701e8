package com.mellavio.citytransit.model;

import android.graphics.drawable.Drawable;

import com.mellavio.transitprediction.Model.TransitMessage;
import com.mellavio.transitprediction.Model.Weather;

/**
 * One row of a display list; each constructor fills only its own fields, so unset references stay
 * null and severity stays 0.
 */
public class DisplayItem {

    int             severity;

    int             index;

    /**
     * Starts empty so getTitle is non-null for message and weather rows, unless a constructor is
     * passed a null title.
     */
    String          title   = "";

    TransitMessage  message;

    String          subtitle;

    Weather         weather;

    Drawable        icon;

    public DisplayItem(final int severity, final String title, final int index) {
        this.severity = severity;
        this.title = title;
        this.index = index;
    }

    public DisplayItem(final int severity, final String title, final Drawable icon, final int index) {
        this.severity = severity;
        this.title = title;
        this.icon = icon;
        this.index = index;
    }

    /**
     * This form leaves severity at 0 and icon null.
     */
    public DisplayItem(final int index, final String title, final String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        this.index = index;
    }

    public DisplayItem(TransitMessage message, int index) {
        this.message = message;
        this.index = index;
    }

    public DisplayItem(Weather weather, int index) {
        this.weather = weather;
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getIndex() {
        return index;
    }

    public int getSeverity() {
        return severity;
    }

    public Weather getWeather() {
        return weather;
    }

    public TransitMessage getMessage() {
        return message;
    }
}
