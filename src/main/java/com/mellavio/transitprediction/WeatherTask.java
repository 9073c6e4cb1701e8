package com.mellavio.transitprediction;

import com.mellavio.transitprediction.Model.IThread;
import com.mellavio.transitprediction.Model.Weather;
import com.mellavio.transitprediction.api.ApiClient;
import com.google.gson.GsonBuilder;

import okhttp3.Response;

/**
 * Loads the weather for a city on a background thread. The callback runs on that thread, with
 * null when the server has no weather for it; nothing is called back after cancel.
 */
public class WeatherTask implements IThread {

    private String city;

    private String lat;

    private String lon;

    private WeatherCallback callback;

    private volatile boolean cancelled = false;

    public WeatherTask(final String city, final String lat, final String lon, final WeatherCallback callback) {
        this.city = city;
        this.lat = lat;
        this.lon = lon;
        this.callback = callback;
    }

    private Weather fetchWeather() throws Exception {
        String path = "weather?city=" + city;
        if (lat != null)
            path += "&lat=" + lat + "&lon=" + lon;
        final Response response = ApiClient.get(path);
        if (response.isSuccessful()) {
            // Only the @Expose fields come from the server; the icon and unit are set by the app.
            return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response.body().string(), Weather.class);
        }
        return null;
    }

    @Override
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Weather weather = fetchWeather();
                    if (!cancelled)
                        callback.onWeatherLoaded(weather);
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

    public interface WeatherCallback {

        void onError(Exception ex);

        void onWeatherLoaded(Weather weather);

    }
}
