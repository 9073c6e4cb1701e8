package com.mellavio.transitprediction;

import com.mellavio.transitprediction.Model.IThread;
import com.mellavio.transitprediction.Model.Version;
import com.mellavio.transitprediction.api.ApiClient;
import com.google.gson.Gson;

import okhttp3.Response;

/**
 * Asks the server for the app's latest version on a background thread. The callback runs on that
 * thread, with null when the server gives none; nothing is called back after cancel.
 */
public class VersionCheckTask implements IThread {

    private String app;

    private VersionCallback callback;

    private volatile boolean cancelled = false;

    public VersionCheckTask(final String app, final VersionCallback callback) {
        this.app = app;
        this.callback = callback;
    }

    private Version fetchVersion() throws Exception {
        final Response response = ApiClient.get("version?name=" + app);
        if (response.isSuccessful()) {
            return new Gson().fromJson(response.body().string(), Version.class);
        }
        return null;
    }

    @Override
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Version version = fetchVersion();
                    if (!cancelled)
                        callback.onVersion(version);
                } catch (final Exception e) {
                    try {
                        if (!cancelled)
                            callback.onError(e);
                    } catch (final Exception ignored) {
                    }
                }
            }
        }).start();
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    public interface VersionCallback {

        void onError(Exception e);

        void onVersion(Version version);

    }
}
