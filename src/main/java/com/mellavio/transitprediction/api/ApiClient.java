package com.mellavio.transitprediction.api;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One shared OkHttpClient, and GET requests on the transit data server.
 */
public class ApiClient {

    public static final String BASE_URL = "https://api.transitdata.example/api/";

    private static OkHttpClient client;

    /**
     * Synchronized so that first calls from several background threads build only one client and
     * one connection pool.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Blocks until the answer arrives; the caller reads and closes the body.
     */
    public static Response get(final String path) throws IOException {
        // path is appended to BASE_URL verbatim and carries its own query.
        final Request request = new Request.Builder().url(BASE_URL + path).build();
        return getClient().newCall(request).execute();
    }
}
