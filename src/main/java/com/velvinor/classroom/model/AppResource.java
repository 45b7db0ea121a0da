/*
 * Holds process-wide static state: an app list, SSL and download flags, and the current user role.
 */
package com.velvinor.classroom.model;

import java.util.ArrayList;

public class AppResource {
	public static ArrayList<AppInfo> appList;
	public static String USER_DEFAULT_ROLE = "R1";
	public static Boolean isSSL = false;
	public static Boolean isDownloaded = false;
	public static String USER_ROLE = USER_DEFAULT_ROLE;
}
