/*
 * Delivers repeated device locations to one registered callback through the fused location API of
 * Google Play services. The constructor builds the request and starts connecting at once. Updates
 * are requested only when onConnected fires, and each fix then passes through onLocationChanged to
 * the callback. stopLocationUpdates ends updates and disconnects, after which the instance cannot
 * be used again.
 */
package com.mellavio.citytransit.Util;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationUpdater implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    GoogleApiClient apiClient;
    LocationRequest locationRequest;
    private LocationCallback locationCallback;

    public LocationUpdater(Activity context) {
        // Built before connecting, so onConnected always finds locationRequest already set.
        createLocationRequest();
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        apiClient.connect();
    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Asks for a fix about every 10 s, but accepts them no faster than every 5 s even when
        // other apps drive the provider more often.
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("LocationActivity", "onConnected - isConnected ...............: " + apiClient.isConnected());
        requestLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("LocationActivity", "Connection failed: " + connectionResult.toString());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Forwards with no null check, so setLocationCallback must be called before the first fix
        // arrives.
        locationCallback.onLocationChanged(location);
    }

    public interface LocationCallback {
        void onLocationChanged(Location location);
    }

    protected void requestLocationUpdates() {
        try {
            // Without location permission this throws SecurityException, which is dropped, so no
            // updates arrive and the callback is never invoked.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } catch (SecurityException e) {
            // location permission not granted
        }
    }

    public void setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    public void stopLocationUpdates() {
        try {
            // Updates were requested only once connected; a client still connecting is just
            // disconnected. Both fields are then null, so this object cannot be restarted and a
            // second call fails inside the swallowed catch.
            if (apiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
            apiClient = null;
            locationRequest = null;
        } catch (Exception e) {

        }
    }
}
