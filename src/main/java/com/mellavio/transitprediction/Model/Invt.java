/*
 * Collects user and app values through setters, and at construction also records the platform name
 * and several values read from android.os.Build. All of these can later be overwritten by setters.
 */
package com.mellavio.transitprediction.Model;

import android.os.Build;

public class Invt {
	private String appname;
	private String city;
	private String code;
	/**
	 * This is a boxed Boolean, so it stays null until set, which is a third state apart from true
	 * and false.
	 */
	private Boolean codeallowed;
	private String deviceid;
	private String username;
	private int version;

	/**
	 * Starts as the literal "android"; only setOs changes it.
	 */
	private String os = "android";
	/**
	 * Each Build value is read once, when the object is constructed. On release builds,
	 * Build.VERSION.CODENAME is "REL".
	 */
	private String device = Build.DEVICE;
	private String model = Build.MODEL;
	private String product = Build.PRODUCT;
	private int osversion = Build.VERSION.SDK_INT;
	private String osversion_name = Build.VERSION.CODENAME;

	public String getAppname() {
		return appname;
	}

	public String getCity() {
		return city;
	}

	public String getCode() {
		return code;
	}

	public Boolean getCodeallowed() {
		return codeallowed;
	}

	public String getDevice() {
		return device;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public String getModel() {
		return model;
	}

	public String getOs() {
		return os;
	}

	public String getProduct() {
		return product;
	}

	public String getUsername() {
		return username;
	}

	public int getVersion() {
		return version;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCodeallowed(Boolean codeallowed) {
		this.codeallowed = codeallowed;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
