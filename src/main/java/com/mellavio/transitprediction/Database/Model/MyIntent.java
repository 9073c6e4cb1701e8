/*
 * Defines String key constants and holds no state. Each constant's value is exactly its own field
 * name, so code using the constant and code typing the literal produce the same key.
 */
package com.mellavio.transitprediction.Database.Model;

public class MyIntent {


    /**
     * A value read back under one of these keys must have been stored under the same string, so
     * changing a value here splits it from any writer or reader that uses the old literal.
     */
    public static final String agency="agency";
    public static final String routeBranch="routeBranch";



    public static final String stopId="stopId";
    public static final String stopName="stopName";
    public static final String stopCode="stopCode";
    public static final String stopLat="stopLat";
    public static final String stopLon="stopLon";

    public static final String routeId="routeId";
    public static final String routeShortName="routeShortName";
    public static final String routeLongName="routeLongName";
    public static final String routeColor="routeColor";
    public static final String routeTextColor="routeTextColor";
    public static final String routeType="routeType";

    public static final String dataSource="dataSource";

    public static final String serviceEnd="serviceEnd";
    public static final String minute="minute";
    public static final String remindBefore="remindBefore";
    public static final String alarm="alarm";
    public static final String voice="voice";
    public static final String trip="trip";


    /**
     * These keys follow the same rule: the value matches the field name, for example directionId
     * maps to "directionId".
     */
    public static final String directionId = "directionId";
    public static final String towards = "towards";


}
