/*
 * Loads arrival predictions once for one stop and shows them in two text views. The constructor
 * builds a callback and then starts a background PredictionTask with it. When results arrive, the
 * callback writes formatted minutes for the stop's route into the primary view, or placeholder
 * texts when nothing matches. It then clears the loader, callback and stop fields it shares with
 * the starter.
 */
package com.mellavio.citytransit.Service;

import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.mellavio.citytransit.model.VehicleInfo;
import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.PredictionTask;
import com.mellavio.transitprediction.util.PredictionFormatter;

import java.util.List;

public class ArrivalTextUpdater {

    private PredictionTask.PredictionCallback callback;
    private PredictionTask loader;
    private TextView primaryView, secondaryView;
    private VehicleInfo stop;
    /**
     * When true, arrivals are shown in the compact format; otherwise the detailed format is used.
     */
    private boolean compact = false;

    public ArrivalTextUpdater(TextView primaryView, TextView secondaryView, VehicleInfo stop, boolean compact) {
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
        this.stop = stop;
        this.compact = compact;
        refresh();
    }

    /**
     * The callback must exist before the fetch, because the task is built with whatever
     * this.callback holds at that moment.
     */
    private void refresh() {

        try {
            createCallback();
            fetchPredictions();
        } catch (Exception e) {
        }
    }


    private void fetchPredictions() {
        try {
            // A non-null loader means a request is already running, so a second call starts
            // nothing.
            if (loader == null) {
                loader = new PredictionTask(this.callback, stop.getStopId(), stop.getAgency(), stop.getRoute(), stop.getTag(), stop.getSource(),
                        stop.getMode());
                loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            this.loader = null;
        }
    }

    private void createCallback() {
        try {
            this.callback = new PredictionTask.PredictionCallback() {
                @Override
                public void onPredictionsLoaded(List<Prediction> predictions) {
                    boolean foundNoPrediction = true;
                    try {

                        loader = null;

                        // A null or empty list jumps straight to the catch, so neither view is
                        // changed in that case.
                        if (predictions == null)
                            throw new Exception("0");
                        if (predictions.size() == 0)
                            throw new Exception("1");

                        for (Prediction prediction : predictions) {
                            if (prediction.getRoute() == null)
                                continue;
                            // Only real-time or scheduled entries on this stop's route count. Each
                            // match overwrites the primary text, so the last match in the list is
                            // the one that stays shown.
                            if (
                                    (prediction.getLayout() == Prediction.Realtime
                                            || prediction.getLayout() == Prediction.Scheduled)
                                            && prediction.getRoute().equals(stop.getRoute())
                                    ) {

                                foundNoPrediction = false;

                                // A match still clears foundNoPrediction when the primary view is
                                // null, so the placeholder branch below is skipped as well.
                                if (primaryView == null)
                                    continue;

                                if (compact)
                                    primaryView.setText(Html.fromHtml(PredictionFormatter.formatCompact(prediction.getMinutes(), 1, 3)));
                                else
                                    primaryView.setText(Html.fromHtml(PredictionFormatter.formatDetailed(prediction.getMinutes(), 1, 3)));
                            }
                        }

                        if (foundNoPrediction) {
                            secondaryView.setText("---");
                            primaryView.setText("No departures");
                        }

                    } catch (Exception e1) {

                    } finally {
                        // The references are cleared after a single delivery, making this updater
                        // one-shot: stop is null from here on, so another fetch would fail.
                        try {
                            loader = null;
                            callback = null;
                            stop = null;
                        } catch (Exception e2) {
                        }
                    }

                }

                @Override
                public void onLoadStarted() {

                }

                @Override
                public void onCancel() {
                    // Dropping the loader on cancel lets fetchPredictions start a new task.
                    loader = null;
                }
            };
        } catch (Exception e1) {
        }
    }
}
