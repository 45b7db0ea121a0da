/*
 * Holds one app's details as text; version is the only field that can be read back, and the others
 * leave only through toString. version stays a string, so any numeric comparison is up to the
 * caller. Every field is null until its setter runs, and toString prints null for unset fields.
 */
package com.velvinor.classroom.model;

/**
 * One app of the update server's list: filled by AppInfoParser and GetAppInfoService, its version
 * compared by DownloadRequestManager.
 */
public class AppInfo {
	private String appName;
	private String packageName;
	private String appId;
	private String version;
	private String versionLabel;
	private String downloadUrl;
	private String iconUrl;

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setVersionLabel(String versionLabel) {
		this.versionLabel = versionLabel;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	@Override
	public String toString() {
		return "AppInfo [appName=" + appName + ", packageName=" + packageName + ", appId=" + appId
				+ ", version=" + version + ", versionLabel=" + versionLabel + ", downloadUrl="
				+ downloadUrl + ", iconUrl=" + iconUrl + "]";
	}
}
