/*
 * Plain holder for a set of device and app values, mostly text, with two flags and two install
 * counters. No constructor is declared, so every field starts as null, false or 0 until its setter
 * runs.
 */
package com.mellavio.transitprediction.Model;

public class DeviceStatus {
	private String appname;
	private String code;
	private boolean codeallowed;
	private String deviceid;
	private int install;
	private boolean isremoveads;
	private int totalinstall;
	private String x_chavi;

	public String getAppname() {
		return appname;
	}

	public String getCode() {
		return code;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public int getInstall() {
		return install;
	}

	public int getTotalinstall() {
		return totalinstall;
	}

	public String getX_chavi() {
		return x_chavi;
	}

	public boolean isCodeallowed() {
		return codeallowed;
	}

	/**
	 * The getter has the same name as the field, while the setter is spelled setIsremoveads with a
	 * capital I.
	 */
	public boolean isremoveads() {
		return isremoveads;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCodeallowed(boolean codeallowed) {
		this.codeallowed = codeallowed;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setInstall(int install) {
		this.install = install;
	}

	public void setIsremoveads(boolean isremoveads) {
		this.isremoveads = isremoveads;
	}

	public void setTotalinstall(int totalinstall) {
		this.totalinstall = totalinstall;
	}

	public void setX_chavi(String x_chavi) {
		this.x_chavi = x_chavi;
	}
}
