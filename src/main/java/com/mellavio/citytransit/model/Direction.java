package com.mellavio.citytransit.model;

/**
 * One direction of a route: its full title and the short "towards" name.
 */
public class Direction {

    private String title;

    private String towards;

    public Direction(final String title, final String towards) {
        this.title = title;
        this.towards = towards;
    }

    public Direction(final String towards) {
        this.towards = towards;
    }

    public String getShortName() {
        return towards;
    }

    public String getFullName() {
        return title;
    }
}
