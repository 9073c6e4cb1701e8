package com.mellavio.transitprediction.Model;

/**
 * A message from the transit server, shown in the drawer; a tap opens its url.
 */
public class TransitMessage {

    private String title;

    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
