package com.mellavio.transitprediction;

import com.mellavio.transitprediction.Model.Weather;
import com.mellavio.transitprediction.api.ApiClient;
import com.google.gson.GsonBuilder;

import okhttp3.Response;

/**
 * Loads the weather for a city on a background thread. The callback runs on that thread, with
 * null when the server has no weather for it; nothing is called back after cancel.
 */
public class WeatherTask extends ApiThread<Weather> {

    private String city;

    private String lat;

    private String lon;

    private WeatherCallback callback;

    public WeatherTask(final String city, final String lat, final String lon, final WeatherCallback callback) {
        this.city = city;
        this.lat = lat;
        this.lon = lon;
        this.callback = callback;
    }

    @Override
    protected Weather fetch() throws Exception {
        // The city goes into the path exactly as given.
        String path = "weather?city=" + city;
        // Only lat is checked, so coordinates are sent only when lat is non-null, and then always
        // as a lat and lon pair.
        if (lat != null)
            path += "&lat=" + lat + "&lon=" + lon;
        final Response response = ApiClient.get(path);
        // Any non-2xx status gives null, the same as the server having no weather.
        if (response.isSuccessful()) {
            // Only the @Expose fields come from the server; the icon and unit are set by the app.
            return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response.body().string(), Weather.class);
        }
        return null;
    }

    @Override
    protected void deliver(final Weather result) {
        // result may be null; see fetch.
        callback.onWeatherLoaded(result);
    }

    @Override
    protected void fail(final Exception e) {
        // Network and parse exceptions thrown by fetch end up here.
        callback.onError(e);
    }

    public interface WeatherCallback {

        void onError(Exception ex);

        void onWeatherLoaded(Weather weather);

    }
}
