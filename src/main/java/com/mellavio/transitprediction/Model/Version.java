/*
 * Holds an integer version code and a force flag, plus a db version and a minimum forced version.
 * The only constructor sets the first two; dbVersion and minVersionForce stay 0 until their
 * setters run.
 */
package com.mellavio.transitprediction.Model;

public class Version {
	private int versionCode;
	private int dbVersion;
	private boolean isForce;
	private int minVersionForce;

	public Version(int versionCode, boolean isForce) {
		this.versionCode = versionCode;
		this.isForce = isForce;
	}

	public int getDbVersion() {
		return dbVersion;
	}

	public int getMinVersionForce() {
		return minVersionForce;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public boolean isForce() {
		return isForce;
	}

	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}

	public void setIsForce(boolean isForce) {
		this.isForce = isForce;
	}

	public void setMinVersionForce(int minVersionForce) {
		this.minVersionForce = minVersionForce;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
