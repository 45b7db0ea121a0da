/*
 * Static download-flow flags, plus an app list that AppInfoParser's endDocument fills with its
 * parsed apps.
 */
package com.velvinor.classroom.model;

import java.util.ArrayList;

public class DownloadNotification {
	public static boolean isDownloaded = false;
	public static boolean isVersionCompared = false;
	public static boolean isAppUpdated = false;

	public static ArrayList<AppInfo> appList;
}
