package com.mellavio.transitprediction;

import android.os.AsyncTask;

import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.api.ApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.Response;

/**
 * Fetches the predictions for one stop and passes them to the callback on the UI thread, or null
 * when the request fails.
 */
public class PredictionTask extends AsyncTask<Void, Void, List<Prediction>> {

    private PredictionCallback callback;

    private String stopId;

    private String agency;

    private String route;

    private String tag;

    private int source;

    private int mode;

    public PredictionTask(final PredictionCallback callback, final String stopId, final String agency, final String route, final String tag, final int source,
                          final int mode) {
        this.callback = callback;
        this.stopId = stopId;
        this.agency = agency;
        this.route = route;
        this.tag = tag;
        this.source = source;
        this.mode = mode;
    }

    @Override
    protected List<Prediction> doInBackground(final Void... params) {
        try {
            final Response response = ApiClient.get("predictions?agency=" + agency + "&stop=" + stopId + "&route=" + route + "&tag=" + tag + "&source=" + source
                    + "&mode=" + mode);
            if (response.isSuccessful()) {
                return new Gson().fromJson(response.body().string(), new TypeToken<List<Prediction>>() {

                }.getType());
            }
        } catch (final Exception e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(final List<Prediction> result) {
        super.onPostExecute(result);
        try {
            callback.onPredictionsLoaded(result);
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
            callback.onLoadStarted();
        } catch (final Exception e) {
        }
    }

    public interface PredictionCallback {

        void onCancel();

        void onLoadStarted();

        void onPredictionsLoaded(List<Prediction> predictions);

    }
}
