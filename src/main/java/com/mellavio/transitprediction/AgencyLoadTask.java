/*
 * Loads the agency list off the main thread through AsyncTask. onPreExecute calls onStart,
 * doInBackground makes a single GET with the name and version query parameters and parses the JSON
 * array with Gson, and onPostExecute hands the list, or null on any failure, to onAgenciesLoaded.
 * A cancelled task calls onCancel instead.
 */
package com.mellavio.transitprediction;

import okhttp3.Response;

import android.os.AsyncTask;

import com.mellavio.transitprediction.Model.Agency;
import com.mellavio.transitprediction.api.ApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AgencyLoadTask extends AsyncTask<Void, Void, List<Agency>> {

    private int version = 0;

    private AgencyCallback callback;

    private String agencyName;

    public AgencyLoadTask(final int version, final String agencyName, final AgencyCallback callback) {
        this.version = version;
        this.agencyName = agencyName;
        this.callback = callback;
    }

    /**
     * Returns null on a non-2xx status or any thrown exception, including network and JSON parse
     * errors, so callers must treat null as failure.
     */
    private List<Agency> fetchAgencies() {
        try {
            final Response response = ApiClient.get("transit/getagency?name=" + agencyName + "&version=" + version);
            if (response.isSuccessful()) {
                // The anonymous TypeToken subclass keeps the generic type List<Agency> at runtime,
                // so Gson builds Agency elements instead of untyped maps.
                final Type resultType = new TypeToken<List<Agency>>() {

                }.getType();
                return new Gson().fromJson(response.body().string(), resultType);
            }
        } catch (final Exception e) {
        }
        return null;
    }

    @Override
    protected List<Agency> doInBackground(final Void... params) {
        return fetchAgencies();
    }

    @Override
    protected void onPostExecute(final List<Agency> result) {
        super.onPostExecute(result);
        // Any exception from the callback, including a NullPointerException when callback is null,
        // is caught and not rethrown.
        try {
            callback.onAgenciesLoaded(result);
        } catch (final Exception e) {
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            callback.onCancel();
        } catch (final Exception e) {
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            callback.onStart();
        } catch (final Exception e) {
        }
    }

    public interface AgencyCallback {

        void onAgenciesLoaded(List<Agency> agencies);

        void onCancel();

        void onStart();

    }
}
