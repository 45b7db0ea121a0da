/*
 * Drives the self-update check. It reads an optional local config, fetches the latest app info
 * from the service (or from a downloaded XML file), and compares that version with the installed
 * versionCode. When the server version is newer, it launches a separate updater app. State lives
 * in static fields (the Activity, the file name and isChecked), so compareVersion(Activity) or the
 * Activity constructor must run before any method that uses activity. Results pass through
 * DownloadNotification's static appList and flags, which GetAppInfoService fills before it calls
 * checkUpdates.
 */
package com.velvinor.classroom.downloader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Log;

import com.velvinor.classroom.Util.Util;
import com.velvinor.classroom.Util.WebUrls;
import com.velvinor.classroom.model.AppResource;
import com.velvinor.classroom.model.DownloadNotification;
import com.velvinor.classroom.xmlParser.AppInfoParser;
import com.velvinor.classroom.xmlParser.UpdateConfigParser;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DownloadRequestManager {

	/**
	 * Files go to the public Downloads folder on external storage; the trailing slash lets file
	 * names be appended directly.
	 */
	public static final String DOWNLOAD_DIR = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ Environment.DIRECTORY_DOWNLOADS + "/";
	private static String fileName = "";
	/**
	 * Static and shared across all instances, so the check runs at most once per process.
	 */
	private static boolean isChecked = false;
	private static Activity activity;
	private static final String TAG = "DownloadRequestManager";

	public DownloadRequestManager(Activity mActivity) {
		// Writes the static field, so every static method uses the Activity of the most recently
		// constructed manager.
		activity = mActivity;
	}

	public DownloadRequestManager() {

	}

	/**
	 * Needs activity to have been set by the other constructor or by compareVersion(Activity),
	 * because DownloadVersionFile reads it.
	 */
	public void compareVersion() {
		if (!isChecked) {
			DownloadVersionFile();
			isChecked = true;
		}
	}

	public static void callAppInfoService(Activity mainActivity) {
		GetAppInfoService appInfoService = new GetAppInfoService(mainActivity);
		// Order matters: GetAppInfoService reads index 0 as the role and index 1 as the package
		// name.
		Object[] params = new Object[] { AppResource.USER_ROLE,
				mainActivity.getPackageName() };
		appInfoService.execute(params);

	}

	/**
	 * Config parsing runs on every call, even after the one-time service request has already been
	 * made.
	 */
	public static void compareVersion(Activity mainActivity) {
		parseUpdateConfigFile();
		activity = mainActivity;
		if (!isChecked) {
			callAppInfoService(mainActivity);
			isChecked = true;
		}
	}

	public static void DownloadAppListFile() {

	}

	public static Intent LaunchAppUpdater() {
		Intent launch = null;
		if (Util.appInstalledOrNot(WebUrls.UPDATER_APK_FILE,
				activity.getPackageManager())) {
			launch = activity.getPackageManager().getLaunchIntentForPackage(
					WebUrls.UPDATER_APK_FILE);
		}
		return launch;
	}

	protected static void DownloadVersionFile() {
		// The name is kept so parseAppXMLFile later opens the same file; for example, package
		// "a.b" gives DOWNLOAD_DIR + "a.b.xml".
		fileName = activity.getPackageName() + ".xml";

		DownloadXMLFile(activity.getPackageName() + ".xml", activity);

	}

	private static void DownloadXMLFile(String filename, Activity activity) {
		// Download file in new thread for given url inside application
		File outputFile = new File(DOWNLOAD_DIR + filename);
		// The params array holds a type tag, the remote URL under APP_BASE_URL + "Data/", and the
		// local target file, in that order.
		Object[] params = new Object[] { "xml",
				WebUrls.APP_BASE_URL + "Data/" + filename, outputFile };
		DownloadFile downloadFile = new DownloadFile(activity);
		downloadFile.execute(params);
	}

	public static void parseUpdateConfigFile() {
		UpdateConfigParser configParser = new UpdateConfigParser();
		try {
			File f = new File(WebUrls.UPDATE_CONFIG_PATH);
			// A missing config file is not an error; the built-in WebUrls values stay in effect.
			if (f.exists()) {
				configParser.startParsing(WebUrls.UPDATE_CONFIG_PATH);
			} else {
				Log.i(TAG,
						"Config not available... using online https://updates.vendor.example");
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected static void checkUpdates() {
		Log.i("Applist: ", DownloadNotification.appList.toString());

		// Only the first entry's version is compared, parsed as an int. For example, a server
		// version of "12" against an installed versionCode of 11 sets isAppUpdated.
		int updatedversion = Integer.parseInt(DownloadNotification.appList
				.get(0).getVersion());
		int currentversion = getCurrentPackageVersion();
		if (updatedversion > currentversion) {
			DownloadNotification.isAppUpdated = true;
		}

		// isVersionCompared must be true before startAppUpdate runs, since that method does
		// nothing otherwise.
		DownloadNotification.isVersionCompared = true;

		if (DownloadNotification.isAppUpdated) {
			startAppUpdate();
		}
	}

	protected static void parseAppXMLFile() {

		AppInfoParser infoParsing = new AppInfoParser();
		try {
			// Repeats checkUpdates' comparison against the XML file saved by DownloadVersionFile.
			// Every failure, including an empty list or a non-numeric version, still marks the
			// comparison as done.
			String fname = DOWNLOAD_DIR + fileName;
			File f = new File(fname);
			if (f.exists()) {

				infoParsing.startParsing(fname);

				Log.i("Applist: ", DownloadNotification.appList.toString());
				int updatedversion = Integer
						.parseInt(DownloadNotification.appList.get(0)
								.getVersion());
				int currentversion = getCurrentPackageVersion();
				if (updatedversion > currentversion) {
					DownloadNotification.isAppUpdated = true;
				}

				DownloadNotification.isVersionCompared = true;

				if (DownloadNotification.isAppUpdated) {
					startAppUpdate();
				}
			}

		} catch (ParserConfigurationException e) {
			DownloadNotification.isVersionCompared = true;
			e.printStackTrace();
		} catch (SAXException e) {
			DownloadNotification.isVersionCompared = true;
			e.printStackTrace();
		} catch (IOException e) {
			DownloadNotification.isVersionCompared = true;
			e.printStackTrace();
		} catch (IndexOutOfBoundsException | NumberFormatException e) {
			DownloadNotification.isVersionCompared = true;
			e.printStackTrace();
		}
	}

	/**
	 * Any exception from building or starting the updater intent is logged rather than passed to
	 * the caller.
	 */
	private static void startAppUpdate() {
		try {

			Log.i("isDownload ....",
					Boolean.toString(DownloadNotification.isVersionCompared));

			if (DownloadNotification.isVersionCompared) {
				if (DownloadNotification.isAppUpdated) {
					// launch the separate updater app if it is installed
					Intent intUpdater = LaunchAppUpdater();
					if (intUpdater != null) {
						activity.startActivity(intUpdater);
					}
				}
				Log.i("isUpdated ....",
						Boolean.toString(DownloadNotification.isAppUpdated));
			}
		} catch (Exception e) {
			Log.e(TAG, "updater not started", e);
		}
	}

	private static int getCurrentPackageVersion() {
		PackageInfo info = Util.getPackageInfo(activity.getPackageName(),
				activity.getPackageManager());
		// An unknown package counts as version 0, so any positive server version is treated as
		// newer.
		return (info != null) ? info.versionCode : 0;
	}

}
