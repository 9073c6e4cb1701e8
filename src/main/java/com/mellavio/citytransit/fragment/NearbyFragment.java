/*
 * Finds stops near the device's location and lists them, first guiding the user through turning on
 * location and granting permission. While no result is shown, onResume calls checkLocation, which
 * either shows an error panel whose button fixes the first problem found, or starts a
 * LocationUpdater. The first location fix stops updates and starts NearbyLoadTask, whose result
 * either fills the list or shows a no-results panel with retry. The refresh button and the
 * permission callback re-enter the same path. The loaded flag and the locationHelper and
 * nearbyTask fields keep repeat lookups from stacking.
 */
package com.mellavio.citytransit.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mellavio.citytransit.R;
import com.mellavio.citytransit.Adapter.MainFeedAdapter;
import com.mellavio.citytransit.Util.LocationUpdater;
import com.mellavio.citytransit.Util.Prefs;
import com.mellavio.citytransit.Util.UiUtils;
import com.mellavio.citytransit.base.StopFragment;
import com.mellavio.citytransit.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

public class NearbyFragment extends StopFragment {

    private MainFeedAdapter adapter;
    private RecyclerView nearbyList;
    private NearbyLoadTask nearbyTask;
    /**
     * Set after a non-empty result and cleared when a new lookup starts or the view goes. While it
     * is set, onResume no longer triggers a lookup and only the refresh button does.
     */
    private boolean loaded = false;
    private Button retryButton;
    private TextView errorText;
    private View errorView;
    private View progressView;
    /**
     * Non-null only while waiting for a location fix; cleared on the first fix and on pause or
     * stop, and replaced whenever a new lookup starts.
     */
    private LocationUpdater locationHelper;
    private FloatingActionButton refreshButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nearby, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            setupViews();
        }catch (Exception e){

        }
    }

    /**
     * Must match the code passed to requestPermissions in requestLocation so
     * onRequestPermissionsResult recognises its own reply.
     */
    int locationRequestCode = 100;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (requestCode == locationRequestCode) {
            // Exactly one permission is requested, so a single granted entry is required; an empty
            // array, as when the request is interrupted, takes the snackbar path.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdate();
            } else {
                Snackbar.make(getView(), "App requires location permission to find nearby stops.", Snackbar.LENGTH_SHORT).show();
            }
            return;
        }
    }

    private boolean isLocationEnabled(){
        try {
            // Each provider is checked in its own try so a failure on one still lets the other
            // count. Example: GPS off and network location on returns true; both off, or the
            // location service failing, returns false.
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = false;
            try {
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }catch (Exception e){

            }
            boolean networkLocationEnabled = false;
            try {
                networkLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }catch (Exception e){

            }
            return gpsEnabled || networkLocationEnabled;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Only coarse location is checked, matching the single permission that requestLocation asks
     * for.
     */
    private boolean hasLocationPermission(){
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void setupViews(){
        try {
            nearbyList = UiUtils.findRecyclerView(getActivity(), R.id.listNearby);
            nearbyList.setHasFixedSize(true);
            nearbyList.setNestedScrollingEnabled(false);

            // Landscape on any device, or any orientation on a tablet, gets a two-column grid
            // where static items span both columns; a portrait phone gets a single-column list.
            if(!(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ||
                    UiUtils.isTablet(getContext())) {
                try {
                    final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                    nearbyList.setLayoutManager(gridLayoutManager);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // static items take the whole row
                            try {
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
                nearbyList.setLayoutManager(new LinearLayoutManager(getContext()));
            }
            // Starts empty; NearbyLoadTask fills it or, if the list has no adapter by then,
            // installs a new one with the same click behaviour.
            adapter = new MainFeedAdapter(new ArrayList<FeedItem>(),new MainFeedAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(FeedItem item, View view) {
                    UiUtils.openPredictionActivity(getActivity(), item.getVehicle());
                }
            });
            nearbyList.setAdapter(adapter);
            refreshButton = UiUtils.findFloatingActionButton(getActivity(),R.id.fabRefresh);
            // With location services on, the tap goes through the permission check; with them off
            // it sends the user to the system location settings instead.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if(isLocationEnabled()){
                            requestLocation();
                        }
                        else{
                            openLocationSettings();
                        }
                        UiUtils.trackEvent(getApp(),"Function","Button","GPS");
                    }catch (Exception e){

                    }
                }
            });
            errorView = getView().findViewById(R.id.locationError);
            progressView = getView().findViewById(R.id.progressBar);
            errorText = (TextView)getView().findViewById(R.id.txtError);
            retryButton = (Button)getView().findViewById(R.id.btnRetry);

        }catch (Exception e){

        }
    }

    /**
     * Asks for coarse location when it is missing; the answer arrives in
     * onRequestPermissionsResult, which starts updates only when it is granted. With permission
     * already held, updates start at once.
     */
    public void requestLocation() {
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    locationRequestCode);
        }
        else {
            startLocationUpdate();
        }
    }

    /**
     * The progress indicator replaces both the error panel and the list until the lookup finishes.
     */
    private void startLocationUpdate(){
        try {
            errorView.setVisibility(View.INVISIBLE);
            if(nearbyList != null){
                nearbyList.setVisibility(View.INVISIBLE);
            }
            progressView.setVisibility(View.VISIBLE);
        }catch (Exception e){
        }
        // The list is hidden until this lookup ends, so a resume before then looks up again.
        loaded = false;
        // Stops any earlier updater first so only one location request is active; otherwise a
        // second tap would leave the first updater still delivering fixes.
        if (locationHelper != null) {
            locationHelper.stopLocationUpdates();
        }
        locationHelper = new LocationUpdater(getActivity());
        locationHelper.setLocationCallback(new LocationUpdater.LocationCallback() {
            @Override
            public void onLocationChanged(Location location) {
                try {
                    // Only the first fix is used: updates stop and the helper is dropped. The
                    // query passes a radius of 500 and the stored grouping preference, which
                    // defaults to true when unset, with unsorted false.
                    locationHelper.stopLocationUpdates();
                    loadNearby(location.getLatitude(), location.getLongitude(),500, Prefs.getBoolean(getContext(), Prefs.PrefKey.GROUP_NEARBY,true),false);
                    locationHelper = null;
                }catch (Exception e){
                    // If the fix cannot be used, only the spinner is hidden; the list stays
                    // invisible until the user refreshes.
                    progressView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void openLocationSettings(){
        try{
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }catch (Exception e){
        }
    }

    /**
     * Drops the request when a query is already running, so a fix arriving mid-query does not
     * start a second one; a failure to start resets the field and hides the spinner.
     */
    private void loadNearby(Double lat, Double lon, float distance, boolean groupTram, boolean unsorted){
        try {
            if(nearbyTask == null) {
                nearbyTask = new NearbyLoadTask(lat, lon, distance, groupTram, unsorted);
                nearbyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }catch (Exception e){
            nearbyTask = null;
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try{
            // Drops references bound to the old view; setupViews assigns new ones when
            // onActivityCreated runs for the next view.
            adapter = null;
            nearbyList = null;
            nearbyTask = null;
            refreshButton = null;
            // The new view gets an empty list, so the next resume looks up again.
            loaded = false;
        }catch(Exception e){
        }
    }

    private void checkLocation(){
        try {
            // Problems are handled in order: location services off first, then missing permission,
            // and only when both are fine does a lookup start. The retry button's listener is
            // replaced each time so it matches the message shown.
            if (!isLocationEnabled()) {
                errorText.setText(R.string.location_disabled);
                retryButton.setText(R.string.tap_to_enable);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLocationSettings();
                    }
                });
                errorView.setVisibility(View.VISIBLE);
                // The refresh button hides while an error panel shows, so recovery goes through
                // the panel's button.
                if (refreshButton != null) {
                    refreshButton.setVisibility(View.INVISIBLE);
                }
            } else if (!hasLocationPermission()) {
                errorText.setText(R.string.location_permission_text);
                retryButton.setText(R.string.allow);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestLocation();
                    }
                });
                errorView.setVisibility(View.VISIBLE);
                if (refreshButton != null) {
                    refreshButton.setVisibility(View.INVISIBLE);
                }
            } else {
                startLocationUpdate();
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            trackScreen("Nearby Fragment");
            // Once a result is on screen, returning to the fragment keeps it instead of looking up
            // again.
            if (!loaded) {
                checkLocation();
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            // Stopping updates on pause keeps the location request from running while the fragment
            // is not in front; onStop repeats this, and whichever runs second finds the helper
            // already null.
            if(locationHelper != null){
                locationHelper.stopLocationUpdates();
                locationHelper = null;
            }
        }catch(Exception e){
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        try{
            if(locationHelper != null){
                locationHelper.stopLocationUpdates();
                locationHelper = null;
            }
        }catch(Exception e){
        }
    }

    /**
     * Runs the nearby query off the main thread. groupTram carries the grouping preference and
     * unsorted is passed through unchanged.
     */
    private class NearbyLoadTask extends AsyncTask<Void,Void,List<FeedItem>>{

        double latitude;
        double longitude;
        float radius;
        boolean groupTram;
        boolean unsorted = false;

        /**
         * The constructor copies the query values so doInBackground reads fixed fields rather than
         * fragment state.
         */
        public NearbyLoadTask(double lat, double lon, float distance, boolean groupTram, boolean unsorted){
            latitude = lat;
            longitude = lon;
            radius = distance;
            this.groupTram = groupTram;
            this.unsorted = unsorted;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<FeedItem> doInBackground(Void... params) {
            // Runs on a worker thread and passes all five values unchanged to the data store's
            // nearby query.
            return getDataStore().getNearbyStops(latitude,longitude,radius,groupTram,unsorted);
        }

        @Override
        protected void onPostExecute(List<FeedItem> feeds) {
            super.onPostExecute(feeds);
            try{
                nearbyTask = null;

                if(feeds != null && feeds.size() > 0){
                    // The existing adapter is reused when present; otherwise a fresh one with the
                    // same tap-to-open behaviour is installed.
                    if(nearbyList.getAdapter() != null) {
                        ((MainFeedAdapter)nearbyList.getAdapter()).setItems(feeds);
                    }
                    else{
                        nearbyList.setAdapter(new MainFeedAdapter(feeds,new MainFeedAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(FeedItem item, View view) {
                                UiUtils.openPredictionActivity(getActivity(), item.getVehicle());
                            }
                        }));
                    }

                    nearbyList.setVisibility(View.VISIBLE);
                    loaded = true;
                    // The refresh button reappears only with a non-empty result; every error panel
                    // hides it.
                    if(refreshButton != null) {
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    // An empty or null result shows the no-results error, and retry restarts the
                    // whole check sequence through checkLocation.
                    try {
                        nearbyList.setVisibility(View.INVISIBLE);
                        errorText.setText(R.string.no_nearby_found);
                        retryButton.setText(R.string.retry);
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkLocation();
                            }
                        });
                        errorView.setVisibility(View.VISIBLE);
                        if(refreshButton != null) {
                            refreshButton.setVisibility(View.INVISIBLE);
                        }
                    }catch (Exception e){

                    }
                }
            }catch (Exception e){

            }
            finally {
                // Always runs, so the task slot is freed and the spinner hidden whether the result
                // filled the list, showed the error panel or threw.
                nearbyTask = null;
                try{
                    progressView.setVisibility(View.INVISIBLE);
                }catch (Exception e){
                }
            }
        }
    }
}
