/*
 * Reports a completed invite by posting the Invt as JSON and reduces the outcome to a Boolean for
 * the callback. onPreExecute calls onStart, doInBackground makes one attempt without retrying, and
 * onPostExecute passes the outcome to onResult; a cancelled task calls onCancel instead.
 */
package com.mellavio.transitprediction;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.os.AsyncTask;

import com.mellavio.transitprediction.Model.Invt;
import com.mellavio.transitprediction.api.ApiClient;
import com.mellavio.transitprediction.api.ApiHeaders;
import com.google.gson.Gson;

public class InviteSuccessTask extends AsyncTask<Void, Void, Boolean> {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json");

    private SuccessCallback callback;

    private Invt invite;

    public InviteSuccessTask(final Invt invite, final SuccessCallback callback) {
        this.callback = callback;
        this.invite = invite;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        try {
            final Request request = new Request.Builder().url("https://api.appservice.example/v1/appinvite/success").post(RequestBody.create(JSON_MEDIA_TYPE, new Gson().toJson(invite))).addHeader("X-Pragma", ApiHeaders.PRAGMA)
                    .addHeader("Content-Type", "application/json").build();
            final Response response = ApiClient.getClient().newCall(request).execute();
            // A 406 response counts as success too
            if (response.isSuccessful() || response.code() == 406) {
                return true;
            }
        } catch (final Exception e) {
        }
        // Any other status, or any exception while building, sending or reading the call, ends
        // here as false, so the callback cannot tell a network error from a rejected request.
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        try {
            // doInBackground returns only true or false, so result is non-null here, and a
            // cancelled task reaches onCancelled rather than this method.
            callback.onResult(result);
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

    public interface SuccessCallback {

        void onCancel();

        void onStart();

        void onResult(Boolean result);

    }
}
