package com.mellavio.transitprediction;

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
public class TweetThread extends ApiThread<List<Tweet>> {

    private String twitterId;

    private int count;

    private TweetCallback callback;

    public TweetThread(final String twitterId, final int count, final TweetCallback callback) {
        this.twitterId = twitterId;
        this.count = count;
        this.callback = callback;
    }

    @Override
    protected List<Tweet> fetch() throws Exception {
        final Response response = ApiClient.get("posts?user=" + twitterId + "&count=" + count);
        if (response.isSuccessful()) {
            return new Gson().fromJson(response.body().string(), new TypeToken<List<Tweet>>() {

            }.getType());
        }
        return null;
    }

    @Override
    protected void deliver(final List<Tweet> result) {
        callback.onTweets(result);
    }

    @Override
    protected void fail(final Exception e) {
        callback.onError(e);
    }

    public interface TweetCallback {

        void onError(Exception ex);

        void onTweets(List<Tweet> tweets);

    }
}
