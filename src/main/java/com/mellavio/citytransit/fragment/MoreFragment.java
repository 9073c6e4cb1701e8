/*
 * Shows recently viewed stops in a list or two-column grid, lets the user look up a stop by its
 * typed id and open its predictions, and may check for a newer app version. onActivityCreated
 * builds the views and runs the update check once, while onResume starts a background load of
 * recent stops each time the fragment returns. The recent-stops task and the version checker are
 * each held in a field that is null while idle. That keeps at most one of each running and lets
 * onDestroyView cancel the checker and drop every view reference.
 */
package com.mellavio.citytransit.fragment;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavio.citytransit.App;
import com.mellavio.citytransit.R;
import com.mellavio.citytransit.Adapter.MainFeedAdapter;
import com.mellavio.citytransit.Util.Prefs;
import com.mellavio.citytransit.Util.UiUtils;
import com.mellavio.citytransit.base.StopFragment;
import com.mellavio.citytransit.model.FeedItem;
import com.mellavio.citytransit.model.VehicleInfo;
import com.mellavio.transitprediction.Model.Version;
import com.mellavio.transitprediction.VersionCheckTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MoreFragment extends StopFragment {

    private RecyclerView recyclerView;
    /**
     * Non-null only while a load is in flight; loadRecentStops checks it to avoid starting a
     * second task, and the task clears it when it finishes.
     */
    private LoadRecentTask loadTask;
    private MainFeedAdapter adapter;
    private VersionCheckTask versionChecker;
    private ImageView searchButton;
    private EditText stopNoInput;

    /**
     * Reads recent stops from the database on a worker thread and hands them to the adapter on the
     * main thread.
     */
    private class LoadRecentTask extends AsyncTask<Void,Void, List<FeedItem>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<FeedItem> doInBackground(Void... params) {
            return getDatabase().getRecentStops();
        }

        @Override
        protected void onPostExecute(List<FeedItem> items) {
            super.onPostExecute(items);
            try{
                loadTask = null;
                // A null or empty result leaves the adapter's current items in place rather than
                // clearing the list. If the view was destroyed meanwhile, adapter is null and the
                // resulting exception is caught, so the items are dropped.
                if(items != null && items.size() > 0){
                    adapter.setItems(items);
                }
            }catch (Exception e){
                //Silent Exception
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            setupViews();
            // Runs after setupViews, so any update dialog comes once the views exist; the check
            // runs only here, not on every resume.
            checkForUpdate();
        }catch (Exception e){

        }
    }

    public void setupViews(){
        try{
            recyclerView = UiUtils.findRecyclerView(getActivity(), R.id.listRecent);
            recyclerView.setHasFixedSize(true);
            // Landscape on any device, or any orientation on a tablet, gets a two-column grid;
            // only a portrait phone gets the single-column list.
            if(!(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ||
                    UiUtils.isTablet(getContext())) {
                try {
                    final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // static items take the whole row
                            try {
                                // Static items fill the whole row. For example, if position 0 is
                                // static it spans 2 and each following stop spans 1, giving two
                                // stops per row. Any exception, including a null adapter, falls
                                // back to 1.
                                return adapter.isStaticItem(position) ? gridLayoutManager.getSpanCount() : 1;
                            }catch (Exception e){
                                return 1;
                            }
                        }
                    });
                } catch (Exception e) {

                }
            }
            else{
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }
            // The adapter starts empty and is filled later by LoadRecentTask; the span lookup
            // above reads this field when laying out rows.
            adapter = new MainFeedAdapter(new ArrayList<FeedItem>(),new MainFeedAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(FeedItem item, View view) {
                    // A click whose view is the route popup-menu control does not open
                    // predictions; any other click opens the tapped item's vehicle.
                    if(view.getId() != R.id.popup_menu_route){
                        UiUtils.openPredictionActivity(getActivity(), item.getVehicle());
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            searchButton = UiUtils.findImageView(getActivity(),R.id.imgSearch);
            stopNoInput = (EditText)getView().findViewById(R.id.txtStopNo);
            stopNoInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean result = false;
                    // The keyboard search action reuses the search button's click handler, so both
                    // paths share the same validation; only that action is consumed.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchButton.performClick();
                        result = true;
                    }
                    return result;
                }
            });
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Surrounding whitespace is trimmed, so input of only spaces counts as empty
                    // and shows the required-field error.
                    String stopId = stopNoInput.getText().toString().trim();
                    if(stopId.length() == 0) {
                        stopNoInput.setError(getString(R.string.stop_no_required));
                    }
                    else{
                        // Found and not-found both clear the text, but only the not-found case
                        // sets an error, so a successful search leaves the field empty for the
                        // next lookup.
                        VehicleInfo vehicle = getDataStore().findStopById(stopId);
                        if(vehicle != null){
                            stopNoInput.setText("");
                            UiUtils.openPredictionActivity(getActivity(), vehicle);
                        }
                        else{
                            stopNoInput.setText("");
                            stopNoInput.setError(getString(R.string.no_stop_found));
                        }
                    }
                    // Logged on every click, including empty input and failed lookups.
                    UiUtils.trackEvent(getApp(), "Function","Button","Stop Id Search");
                }
            });
            if(!UiUtils.isAfterKitKat()){
                try {
                    getView().findViewById(R.id.preLolipopBorder).setVisibility(View.VISIBLE);
                }catch (Exception e){

                }
            }
            // The link view gets a click handler only when App.agency contains the checked
            // substring; for every other agency it is hidden.
            if(App.agency.contains("ttc")){
                getView().findViewById(R.id.viewMyTTC).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            UiUtils.openPlayStore(getContext());
                            UiUtils.trackEvent(getApp(),"MyTTC","MyTTC","Download MyTTC");
                        }catch (Exception e){

                        }
                    }
                });
            }
            else{
                getView().findViewById(R.id.viewMyTTC).setVisibility(View.GONE);
            }

        }catch (Exception e){

        }
    }

    /**
     * Starts a load only when none is running, so repeated resumes never stack tasks; if starting
     * fails the field is reset so the next resume can try again.
     */
    private void loadRecentStops() {
        try{
            if(loadTask == null){
                loadTask = new LoadRecentTask();
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }catch (Exception e){
            loadTask = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try{
            // Cancels a version check that is still pending and drops its reference; the view and
            // task fields below are cleared so none outlive the view.
            if(versionChecker != null){
                versionChecker.cancel();
                versionChecker = null;
            }
            searchButton = null;
            adapter = null;
            recyclerView = null;
            loadTask = null;
            stopNoInput = null;
        }catch (Exception e){
        }
    }

    private void checkForUpdate() {
        try {
            // A dialog already due (new version flagged, dialog flag not set) is shown again
            // without starting a new check; otherwise a check runs only once the stored next-check
            // time has passed.
            if (Prefs.getBoolean(getContext(), Prefs.PrefKey.NEW_VERSION_AVAILABLE) &&
                    !Prefs.getBoolean(getContext(), Prefs.PrefKey.NEW_VERSION_DIALOG)) {
                UiUtils.showUpdateDialog(getContext());
            } else {
                // The stored value is epoch milliseconds written by onVersion below; for example,
                // a check that succeeds at noon stores noon three days later, and every launch
                // before then skips the check.
                Date versionCheck = new Date(Prefs.getLong(getContext(), Prefs.PrefKey.VERSION_CHECK_DATE));
                if (new Date().after(versionCheck)) {
                    versionChecker = new VersionCheckTask("citytransit", new VersionCheckTask.VersionCallback() {
                        @Override
                        public void onError(Exception e) {
                            // On error no next-check time is stored, so the next onActivityCreated
                            // tries again.
                            versionChecker.cancel();
                            versionChecker = null;
                        }

                        @Override
                        public void onVersion(Version version) {
                            // A null version likewise stores nothing and leaves the next check
                            // open.
                            if (version == null) {
                                versionChecker.cancel();
                                versionChecker = null;
                            } else {
                                try {
                                    // next check in three days
                                    Calendar c = Calendar.getInstance();
                                    c.add(Calendar.DATE, 3);
                                    Prefs.putLong(getContext(), Prefs.PrefKey.VERSION_CHECK_DATE, c.getTime().getTime());
                                    // Only a version code above 16 counts as newer. Example: code
                                    // 18 with isForce true and getMinVersionForce 17 passes 16 <=
                                    // 17 and sets FORCE_UPDATE with no dialog here; with
                                    // getMinVersionForce 15, or isForce false, it sets
                                    // NEW_VERSION_AVAILABLE and shows the dialog.
                                    if (version.getVersionCode() > 16) {
                                        if (version.isForce() && 16 <= version.getMinVersionForce()) {
                                            Prefs.putBoolean(getContext(), Prefs.PrefKey.FORCE_UPDATE, true);
                                        } else {
                                            Prefs.putBoolean(getContext(), Prefs.PrefKey.NEW_VERSION_AVAILABLE, true);
                                            // The dialog is posted with runOnUiThread so it is
                                            // shown on the main thread whatever thread delivers
                                            // this callback.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    UiUtils.showUpdateDialog(getContext());
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {

                                } finally {
                                    // Runs on success and on any exception, so the checker
                                    // reference is released once a non-null version arrives.
                                    versionChecker.cancel();
                                    versionChecker = null;
                                }
                            }
                        }
                    });
                    versionChecker.execute();
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads on every resume so the list reflects the database each time the fragment
            // returns.
            loadRecentStops();
            trackScreen("More Fragment");
        }catch (Exception e){
        }
    }
}
