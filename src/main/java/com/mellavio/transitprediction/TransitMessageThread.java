package com.mellavio.transitprediction;

import com.mellavio.transitprediction.Model.TransitMessage;
import com.mellavio.transitprediction.api.ApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.Response;

/**
 * Loads the server's messages for an agency on a background thread. The callback runs on that
 * thread, with null when the server gives no list; nothing is called back after cancel.
 */
public class TransitMessageThread extends ApiThread<List<TransitMessage>> {

    private String app;

    private String agency;

    private int version;

    private TransitMessageCallback callback;

    public TransitMessageThread(final String app, final String agency, final int version, final TransitMessageCallback callback) {
        this.app = app;
        this.agency = agency;
        this.version = version;
        this.callback = callback;
    }

    @Override
    protected List<TransitMessage> fetch() throws Exception {
        final Response response = ApiClient.get("messages?name=" + app + "&agency=" + agency + "&version=" + version);
        if (response.isSuccessful()) {
            return new Gson().fromJson(response.body().string(), new TypeToken<List<TransitMessage>>() {

            }.getType());
        }
        return null;
    }

    @Override
    protected void deliver(final List<TransitMessage> result) {
        callback.onMessagesLoaded(result);
    }

    @Override
    protected void fail(final Exception e) {
        callback.onError(e);
    }

    public interface TransitMessageCallback {

        void onError(Exception ex);

        void onMessagesLoaded(List<TransitMessage> messages);

    }
}
