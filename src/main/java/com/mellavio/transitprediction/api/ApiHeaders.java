package com.mellavio.transitprediction.api;

/**
 * Header values the app sends to its servers.
 */
public class ApiHeaders {

    /**
     * A compile-time constant, so classes that use it get its value copied in.
     */
    public static final String PRAGMA = "PRAGMA_PLACEHOLDER";

    /**
     * The key last handed out by the invite server; empty until a status arrives.
     */
    public static String xChavi = "";
}
