/*
 * Posts the Invt object as JSON with an AuthToken header and parses the JSON reply into a
 * DeviceStatus. If an attempt yields null, it tries again. As an AsyncTask, it calls onStart
 * before the work, then onStatusReceived with the status or null, or onCancel if the task is
 * cancelled. Exceptions thrown by the callback are caught and dropped.
 */
package com.mellavio.transitprediction;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.os.AsyncTask;

import com.mellavio.transitprediction.Model.DeviceStatus;
import com.mellavio.transitprediction.Model.Invt;
import com.mellavio.transitprediction.api.ApiClient;
import com.google.gson.Gson;

public class DeviceStatusTask extends AsyncTask<Void, Void, DeviceStatus> {

    /**
     * The body's content type; the JSON from Gson is sent under it.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json");

    private StatusCallback callback;

    private Invt invite;

    public DeviceStatusTask(final Invt invite, final StatusCallback callback) {
        this.callback = callback;
        this.invite = invite;
    }

    /**
     * One attempt: it builds a POST carrying the serialized invite, runs it synchronously on the
     * client from ApiClient.getClient(), and parses a 2xx body into a DeviceStatus; any other
     * status or any exception returns null.
     */
    private DeviceStatus requestStatus() {
        try {
            final Request request = new Request.Builder().url("https://api.appservice.example/api/appinvite/create").post(RequestBody.create(JSON_MEDIA_TYPE, new Gson().toJson(invite)))
                    .addHeader("AuthToken", "AUTH_TOKEN_PLACEHOLDER").build();
            final Response response = ApiClient.getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                final Gson gson = new Gson();
                return gson.fromJson(response.body().string(), DeviceStatus.class);
            }
        } catch (final Exception e) {
        }
        return null;
    }

    @Override
    protected DeviceStatus doInBackground(final Void... params) {
        // Up to four attempts in total
        DeviceStatus status = requestStatus();
        // Retries run back to back with no delay and stop at the first non-null result, and when
        // every attempt fails, null reaches onStatusReceived.
        if (status == null)
            status = requestStatus();
        if (status == null)
            status = requestStatus();
        if (status == null)
            status = requestStatus();
        return status;
    }

    @Override
    protected void onPostExecute(final DeviceStatus result) {
        super.onPostExecute(result);
        try {
            // result may be null, so onStatusReceived has to handle a missing status.
            callback.onStatusReceived(result);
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

    public interface StatusCallback {

        void onCancel();

        void onStart();

        void onStatusReceived(DeviceStatus status);

    }
}
