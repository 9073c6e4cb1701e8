/*
 * Holds current weather for a city: temperatures, wind, condition text and coordinates, plus a
 * transit city, a temperature-choice string and an icon Drawable. When Gson is built to exclude
 * fields lacking @Expose, only the annotated fields are read and written. temp is treated as
 * Celsius, and getFahrenheit converts it using integer arithmetic.
 */
package com.mellavio.transitprediction.Model;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;

public class Weather
{
	@Expose
	private int temp;
	@Expose
	private int tempMax;
	@Expose
	private int tempMin;
	@Expose
	private String cityName;
	@Expose
	private int windSpeed;
	@Expose
	private double windDegree;
	@Expose
	private String weatherCondition;
	@Expose
	private double lat;
	@Expose
	private double lon;
	private String transitCity;
    private String whichTemperature;
	private Drawable icon;

	public Weather()
	{

	}

	/**
	 * Returns temp unchanged, so temp itself is the Celsius value.
	 */
	public int getCelsius() {
		return temp;
	}
	public String getCityName() {
		return cityName;
	}
	public int getFahrenheit() {
		// Integer math multiplies before dividing and truncates toward zero. For example, 21 gives
		// 189/5 = 37, plus 32 is 69, where the exact value is 69.8. Likewise -3 gives -27/5 = -5,
		// plus 32 is 27, where the exact value is 26.6.
		return (temp*9/5 + 32);
	}
	public Drawable getIcon() {
		return icon;
	}
	public double getLat() {
		return lat;
	}
	public double getLon() {
		return lon;
	}
	/**
	 * Returns the Celsius value as text, e.g. "21"; getTempMax and getTempMin return ints instead.
	 */
	public String getTemp() {
		return String.valueOf(temp);
	}
	public int getTempMax() {
		return tempMax;
	}
	public int getTempMin() {
		return tempMin;
	}
	public String getTransitCity() {
		return transitCity;
	}
	public String getWeatherCondition() {
		return weatherCondition;
	}
	public String getWhichTemperature() {
		return whichTemperature;
	}
	public double getWindDegree() {
		return windDegree;
	}
	/**
	 * Returns the stored integer as text; there is no unit conversion.
	 */
	public String getWindSpeed() {
		return String.valueOf(windSpeed);
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setTemp(int temp) {
		this.temp = temp;
	}
	public void setTempMax(int tempMax) {
		this.tempMax = tempMax;
	}
	public void setTempMin(int tempMin) {
		this.tempMin = tempMin;
	}
	public void setTransitCity(String transitCity) {
		this.transitCity = transitCity;
	}
	public void setWeatherCondition(String weatherCondition) {
		this.weatherCondition = weatherCondition;
	}
	public void setWhichTemperature(String whichTemperature) {
		this.whichTemperature = whichTemperature;
	}
	public void setWindDegree(double windDegree) {
		this.windDegree = windDegree;
	}
	public void setWindSpeed(int windSpeed) {
		this.windSpeed = windSpeed;
	}

}
