/*
 * Builds a Robolectric activity whose package manager reports the updater app as installed, with a
 * launcher main activity, so an update check can start it. Tests call three steps in order for
 * each check. installedVersion resets the updater's static state and sets the version that is
 * compared. updateConfig writes or removes the config file the check reads. finish runs what was
 * posted to the main looper and reports which activity started.
 */
package com.velvinor.classroom.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.velvinor.classroom.Util.WebUrls;
import com.velvinor.classroom.model.AppResource;
import com.velvinor.classroom.model.DownloadNotification;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helper: an app with the updater app installed, pointed at the update-server stand-in. */
class ClassroomUpdaterRun {
	static final String UPDATER_MAIN = "com.velvinor.appupdate.MainActivity";

	/**
	 * A single activity per helper; its package is the one whose version installedVersion changes.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	ClassroomUpdaterRun() {
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		PackageInfo updater = new PackageInfo();
		// Registered under WebUrls.UPDATER_APK_FILE, with a MAIN/LAUNCHER filter on UPDATER_MAIN,
		// so a launch intent for that package resolves to UPDATER_MAIN.
		updater.packageName = WebUrls.UPDATER_APK_FILE;
		packages.installPackage(updater);
		ComponentName main = new ComponentName(WebUrls.UPDATER_APK_FILE, UPDATER_MAIN);
		packages.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, launcher);
		// background tasks run in the calling thread; their results are posted to the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Restores the default role, since a test may have changed it, as soapFaultStartsNothing
		// does with R9.
		AppResource.USER_ROLE = AppResource.USER_DEFAULT_ROLE;
	}

	/** A new start of the app: the updater's once-per-process state is cleared. */
	ClassroomUpdaterRun installedVersion(int versionCode) throws Exception {
		// Changes the package info in place, so the app's next lookup of its own version returns
		// this code.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = versionCode;
		// isChecked is a private static of DownloadRequestManager, so it is cleared through
		// reflection.
		Field isChecked = DownloadRequestManager.class.getDeclaredField("isChecked");
		isChecked.setAccessible(true);
		isChecked.set(null, false);
		DownloadNotification.isDownloaded = false;
		DownloadNotification.isVersionCompared = false;
		DownloadNotification.isAppUpdated = false;
		// A null app list lets a test tell a check that produced no list from one that did.
		DownloadNotification.appList = null;
		return this;
	}

	/** Writes updateConfigURL.xml, or deletes it when baseUrl is null. */
	static void updateConfig(String baseUrl, boolean ssl) throws IOException {
		File config = new File(WebUrls.UPDATE_CONFIG_PATH);
		// Deleted first, so a null baseUrl leaves no file and a given URL starts from an empty
		// file.
		config.delete();
		if (baseUrl != null) {
			config.getParentFile().mkdirs();
			try (FileWriter out = new FileWriter(config)) {
				out.write("<UpdateConfig><AppBaseUrl>" + baseUrl + "</AppBaseUrl><IsSSL>" + ssl + "</IsSSL></UpdateConfig>");
			}
		}
	}

	/** Lets the posted results run; returns the activity class of the app started, or null. */
	String finish() {
		// Runs everything posted to the main looper, including the results of background tasks
		// that already ran on the calling thread.
		shadowOf(Looper.getMainLooper()).idle();
		// The intent is consumed here, so a later finish does not see it again.
		Intent started = shadowOf(activity).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}
}
