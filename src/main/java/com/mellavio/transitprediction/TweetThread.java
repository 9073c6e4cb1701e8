package com.mellavio.transitprediction;

import com.mellavio.transitprediction.Model.IThread;
import com.mellavio.transitprediction.Model.Tweet;
import com.mellavio.transitprediction.api.ApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.Response;

/**
 * Loads an agency's latest posts on a background thread. The callback runs on that thread, with
 * null when the server gives no list; nothing is called back after cancel.
 */
public class TweetThread implements IThread {

    private String twitterId;

    private int count;

    private TweetCallback callback;

    private volatile boolean cancelled = false;

    public TweetThread(final String twitterId, final int count, final TweetCallback callback) {
        this.twitterId = twitterId;
        this.count = count;
        this.callback = callback;
    }

    private List<Tweet> fetchTweets() throws Exception {
        final Response response = ApiClient.get("posts?user=" + twitterId + "&count=" + count);
        if (response.isSuccessful()) {
            return new Gson().fromJson(response.body().string(), new TypeToken<List<Tweet>>() {

            }.getType());
        }
        return null;
    }

    @Override
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Tweet> tweets = fetchTweets();
                    if (!cancelled)
                        callback.onTweets(tweets);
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

    public interface TweetCallback {

        void onError(Exception ex);

        void onTweets(List<Tweet> tweets);

    }
}
