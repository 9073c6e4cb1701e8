// Stand-in for Google Play services' com.google.android.gms.analytics.Tracker: keeps the screen
// name; hits are sent nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
    }
}
