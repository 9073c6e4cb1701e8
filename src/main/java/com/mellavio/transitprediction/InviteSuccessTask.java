package com.mellavio.transitprediction;

import a.t;
import a.x;
import a.y;
import a.z;

import android.os.AsyncTask;

import com.mellavio.transitprediction.Model.Invt;
import com.mellavio.transitprediction.api.ApiClient;
import com.mellavio.transitprediction.api.ApiHeaders;
import com.google.gson.Gson;

/**
 * Reports a successful invite to the server and hands the outcome to the callback as a Boolean.
 */
public class InviteSuccessTask extends AsyncTask<Void, Void, Boolean> {

    public static final t JSON_MEDIA_TYPE = t.a("application/json");

    private SuccessCallback callback;

    private Invt invite;

    public InviteSuccessTask(final Invt invite, final SuccessCallback callback) {
        this.callback = callback;
        this.invite = invite;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        try {
            final x request = new x.a_2().a("https://api.appservice.example/v1/appinvite/success").a(y.a(JSON_MEDIA_TYPE, new Gson().toJson(invite))).b("X-Pragma", ApiHeaders.PRAGMA)
                    .b("Content-Type", "application/json").a();
            final z response = ApiClient.getClient().a(request).a();
            // A 406 response counts as success too
            if (response.c() || response.b() == 406) {
                return true;
            }
        } catch (final Exception e) {
        }
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        // Callback exceptions are dropped so that UI thread code cannot crash here.
        try {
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
