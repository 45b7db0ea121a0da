/*
 * Holds the update server's base URL, service path, host, port and SSL switch as static fields.
 * The non-final ones are shared, mutable settings, and GetAppInfoService overwrites IpAddress at
 * runtime.
 */
package com.velvinor.classroom.Util;

import android.os.Environment;

public class WebUrls {

	public static String APP_BASE_URL = "https://updates.vendor.example/";
	public static final String UPDATE_CONFIG_PATH = Environment.getExternalStorageDirectory().getPath() + "/velvinor/updateConfigURL.xml";
	public static boolean IsSSL = true;
	public static String APP_SERVICE_URL = "Services/UpdateInfo.asmx";
	public static String IpAddress = "192.168.1.2";
	public static String Port = "9097";

	public static final String UPDATER_APK_FILE = "com.velvinor.appupdate";
	public static final String APP_LIST_FILE = "AppList.xml";
	/**
	 * Built once at class load from the initial APP_BASE_URL, so later changes to APP_BASE_URL do
	 * not reach this value.
	 */
	public static final String APP_DOWNLOAD_URL = APP_BASE_URL + "APKHandler.ashx?file=";
	
}
