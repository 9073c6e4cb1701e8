/*
 * Fetches an agency's service alerts with one blocking GET on AsyncTask's background thread and
 * reports through AlertCallback on the UI thread. onStart comes before the request. After it,
 * onAlerts gets the parsed list, or null on failure. If the task is cancelled, AsyncTask calls
 * onFailed through onCancelled instead of onAlerts. Each callback call is wrapped so that an
 * exception thrown by the callback is swallowed.
 */
package com.mellavio.transitprediction.task;

import android.os.AsyncTask;

import com.mellavio.transitprediction.Database.Model.Alert;
import com.mellavio.transitprediction.api.ApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.Response;

/**
 * Fetches the service alerts of an agency (ttc, mbta) and passes them to the callback on the UI
 * thread, or null when the request fails.
 */
public class AlertTask extends AsyncTask<Void, Void, List<Alert>> {

    private String subdomain;

    private int version;

    private String lang;

    private AlertCallback callback;

    public AlertTask(final String subdomain, final int version, final String lang, final AlertCallback callback) {
        this.subdomain = subdomain;
        this.version = version;
        this.lang = lang;
        this.callback = callback;
    }

    @Override
    protected List<Alert> doInBackground(final Void... params) {
        try {
            // The query joins the three values as given; for example, "ttc", 2 and "en" give the
            // path alerts?agency=ttc&version=2&lang=en.
            final Response response = ApiClient.get("alerts?agency=" + subdomain + "&version=" + version + "&lang=" + lang);
            if (response.isSuccessful()) {
                // The anonymous TypeToken subclass keeps the generic List<Alert> type at runtime,
                // so Gson builds Alert objects rather than maps.
                return new Gson().fromJson(response.body().string(), new TypeToken<List<Alert>>() {

                }.getType());
            }
        } catch (final Exception e) {
        }
        // Reached on a non-success status and on any exception, parse errors included, so each of
        // these cases reaches onAlerts as the same null.
        return null;
    }

    @Override
    protected void onPostExecute(final List<Alert> result) {
        super.onPostExecute(result);
        try {
            callback.onAlerts(result);
        } catch (final Exception e) {
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            // AsyncTask runs onCancelled in place of onPostExecute, so one task calls onAlerts or
            // onFailed, not both.
            callback.onFailed();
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

    public interface AlertCallback {

        void onAlerts(List<Alert> alerts);

        void onFailed();

        void onStart();

    }
}
