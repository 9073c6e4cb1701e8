package com.mellavio.citytransit.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.mellavio.citytransit.Adapter.PredictionAdapter;
import com.mellavio.citytransit.R;
import com.mellavio.citytransit.Service.BusArrivalService;
import com.mellavio.citytransit.Util.Prefs;
import com.mellavio.citytransit.Util.UiUtils;
import com.mellavio.citytransit.base.BaseActivity;
import com.mellavio.citytransit.base.StopFragment;
import com.mellavio.citytransit.model.FeedItem;
import com.mellavio.citytransit.model.Route;
import com.mellavio.citytransit.model.VehicleInfo;
import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.PredictionTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Arrivals for one stop (PredictionActivity) or for each stop of a route's direction
 * (StopTabbedActivity's second tab, through setStops). Stops load one after another; a row's tap
 * sets the arrival alarm for its next trip.
 */
public class PredictionsFragment extends StopFragment {

    private static final int[] REMIND_BEFORE = {1, 2, 3, 5, 10};

    private String route;
    private String agency;
    private int source;
    private int mode = 3;

    private List<VehicleInfo> pending = new ArrayList<VehicleInfo>();
    private List<Prediction> predictions = new ArrayList<Prediction>();
    private Map<Prediction, VehicleInfo> predictionStops = new HashMap<Prediction, VehicleInfo>();
    private List<FeedItem> stops;

    private PredictionAdapter adapter;
    private ProgressBar progressBar;
    private PredictionTask loader;

    public static PredictionsFragment newInstance(String route, String agency, int color, int darkColor, boolean singleStop, String stopId, String tag, String stopName) {
        PredictionsFragment fragment = new PredictionsFragment();
        Bundle args = new Bundle();
        args.putString("mRoute", route);
        args.putString("mAgency", agency);
        args.putInt("mColor", color);
        args.putInt("mDarkColor", darkColor);
        args.putBoolean("mSingleStop", singleStop);
        args.putString("mStopId", stopId);
        args.putString("mTag", tag);
        args.putString("mStopName", stopName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_predictions, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            route = getArguments().getString("mRoute");
            agency = getArguments().getString("mAgency");

            Route info = getDataStore().findRoute(route, agency);
            if (info != null) {
                source = info.getSource();
                mode = info.getMode();
            }

            RecyclerView list = (RecyclerView) getView().findViewById(R.id.listPredictions);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new PredictionAdapter(predictions, new PredictionAdapter.PredictionClickListener() {
                @Override
                public void onPredictionClick(Prediction prediction, View v) {
                    if (v.getId() == R.id.btnShowLocation) {
                        UiUtils.showBusLocationHelp(getActivity());
                    } else if (predictionStops.containsKey(prediction)) {
                        showAlarmDialog(prediction, predictionStops.get(prediction));
                    }
                }
            }, getContext());
            list.setAdapter(adapter);
            progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);

            if (getArguments().getBoolean("mSingleStop")) {
                getToolbar().setBackgroundColor(getArguments().getInt("mColor"));
                ((BaseActivity) getActivity()).setStatusBarColor(getArguments().getInt("mDarkColor"));
            } else if (stops != null) {
                setStops(stops);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            trackScreen("Predictions Fragment");
            // The single stop is loaded again each time the screen comes back.
            if (getArguments().getBoolean("mSingleStop")) {
                VehicleInfo stop = new VehicleInfo();
                stop.setStopId(getArguments().getString("mStopId"));
                stop.setTag(getArguments().getString("mTag"));
                List<VehicleInfo> single = new ArrayList<VehicleInfo>();
                single.add(stop);
                loadStops(single);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (loader != null) {
                loader.cancel(true);
                loader = null;
            }
            adapter = null;
            progressBar = null;
        } catch (Exception e) {
        }
    }

    public void setStops(List<FeedItem> feedItems) {
        stops = feedItems;
        try {
            if (adapter != null) {
                List<VehicleInfo> list = new ArrayList<VehicleInfo>();
                for (FeedItem item : feedItems) {
                    if (item.getVehicle() != null) {
                        list.add(item.getVehicle());
                    }
                }
                loadStops(list);
            }
        } catch (Exception e) {
        }
    }

    private void loadStops(List<VehicleInfo> list) {
        if (loader != null) {
            loader.cancel(true);
            loader = null;
        }
        pending = list;
        predictions.clear();
        predictionStops.clear();
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.VISIBLE);
        loadNext();
    }

    private void loadNext() {
        if (pending.isEmpty()) {
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        final VehicleInfo stop = pending.remove(0);
        loader = new PredictionTask(new PredictionTask.PredictionCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onPredictionsLoaded(List<Prediction> result) {
                loader = null;
                if (adapter == null) {
                    return;
                }
                if (result == null) {
                    UiUtils.showSnackbar(getView(), R.string.server_error);
                } else {
                    for (Prediction prediction : result) {
                        // Along a route only that route's rows are shown, each named by its stop.
                        if (!getArguments().getBoolean("mSingleStop")) {
                            if (!route.equals(prediction.getRoute())) {
                                continue;
                            }
                            prediction.setBranch(stop.getStopName());
                        }
                        predictions.add(prediction);
                        predictionStops.put(prediction, stop);
                    }
                }
                adapter.notifyDataSetChanged();
                loadNext();
            }
        }, stop.getStopId(), agency, route, stop.getTag(), source, mode);
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showAlarmDialog(final Prediction prediction, final VehicleInfo stop) {
        if (prediction.getTrips() == null || prediction.getTrips().isEmpty()
                || prediction.getMinutes() == null || prediction.getMinutes().isEmpty()) {
            return;
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        adb.setTitle(R.string.prediction_alarm_title);
        adb.setItems(R.array.prediction_alarm_minutes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startAlarm(prediction, stop, REMIND_BEFORE[which]);
            }
        });
        adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.create().show();
    }

    private void startAlarm(Prediction prediction, VehicleInfo stop, int remindBefore) {
        try {
            // The service follows the row's first trip that is more than remindBefore minutes away
            // (else the last one) and stops by itself when that trip is due.
            int index = 0;
            while (index < prediction.getMinutes().size() - 1 && prediction.getMinutes().get(index) <= remindBefore) {
                index++;
            }
            Intent intent = new Intent(getActivity(), BusArrivalService.class);
            intent.putExtra("mAgency", agency);
            intent.putExtra("mRoute", prediction.getRoute());
            intent.putExtra("mStopId", stop.getStopId());
            intent.putExtra("mTag", stop.getTag());
            intent.putExtra("mTowards", prediction.getTowards());
            intent.putExtra("mTrip", prediction.getTrips().get(index));
            intent.putExtra("mRemindBefore", remindBefore);
            intent.putExtra("mSource", source);
            intent.putExtra("mMode", mode);
            intent.putExtra("mEndServiceAfter", prediction.getMinutes().get(index));
            intent.putExtra("mVoice", Prefs.getBoolean(getContext(), Prefs.PrefKey.ALARM_VOICE_COUNTDOWN));
            getActivity().startService(intent);
            UiUtils.showSnackbar(getView(), R.string.prediction_alarm_set);
        } catch (Exception e) {
        }
    }
}
