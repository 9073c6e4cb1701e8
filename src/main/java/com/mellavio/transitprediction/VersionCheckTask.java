package com.mellavio.transitprediction;

import com.mellavio.transitprediction.Model.Version;
import com.mellavio.transitprediction.api.ApiClient;
import com.google.gson.Gson;

import okhttp3.Response;

/**
 * Asks the server for the app's latest version on a background thread. The callback runs on that
 * thread, with null when the server gives none; nothing is called back after cancel.
 */
public class VersionCheckTask extends ApiThread<Version> {

    /**
     * Put into the query exactly as given.
     */
    private String app;

    private VersionCallback callback;

    public VersionCheckTask(final String app, final VersionCallback callback) {
        this.app = app;
        this.callback = callback;
    }

    @Override
    protected Version fetch() throws Exception {
        final Response response = ApiClient.get("version?name=" + app);
        // Any non-2xx status gives null, so the callback gets "no version" rather than an error.
        if (response.isSuccessful()) {
            // string() reads the whole body and closes it; an empty body makes Gson return null.
            return new Gson().fromJson(response.body().string(), Version.class);
        }
        return null;
    }

    @Override
    protected void deliver(final Version result) {
        callback.onVersion(result);
    }

    @Override
    protected void fail(final Exception e) {
        // Network and parse exceptions thrown by fetch end up here.
        callback.onError(e);
    }

    public interface VersionCallback {

        void onError(Exception e);

        void onVersion(Version version);

    }
}
