package com.mellavio.citytransit.model;

/**
 * One route, either from the agency's database (no id) or saved as a favourite (with its row id).
 */
public class Route {

    private int id;

    private String tag;

    private String title;

    private String color;

    private String oppositeColor;

    private String agency;

    private int mode;

    private int source;

    private String shortName;

    public Route(final int id, final String tag, final String title, final String color, final String oppositeColor, final String agency, final int mode, final int source,
                 final String shortName) {
        this(tag, title, color, oppositeColor, agency, mode, source, shortName);
        this.id = id;
    }

    public Route(final String tag, final String title, final String color, final String oppositeColor, final String agency, final int mode, final int source,
                 final String shortName) {
        this.tag = tag;
        this.title = title;
        this.color = color;
        this.oppositeColor = oppositeColor;
        this.agency = agency;
        this.mode = mode;
        this.source = source;
        this.shortName = shortName;
    }

    public int getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }

    public String getOppositeColor() {
        return oppositeColor;
    }

    public String getAgency() {
        return agency;
    }

    public int getMode() {
        return mode;
    }

    public int getSource() {
        return source;
    }

    public String getShortName() {
        return shortName;
    }
}
