/*
 * Process-wide lazy singleton holding the application context, a lazily created
 * ContentProviderImpl and a first-launch flag. mApplicationContext must be assigned before
 * getContentProvider, isFirstLaunch or setFirstLaunchDone are called. getInstance has no
 * synchronisation.
 */
package com.velvinor;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvinor.security.impl.ContentProviderImpl;

public class ApplicationHelper {

	private ContentProviderImpl contentProviderImpl = null;
	private static ApplicationHelper applicationHelper = null;
	public Context mApplicationContext = null;

	public static ApplicationHelper getInstance() {
		if (applicationHelper == null)
			applicationHelper = new ApplicationHelper();

		return applicationHelper;
	}

	/**
	 * Lazily initialises the content provider using ContentProviderImpl
	 */
	public ContentProviderImpl getContentProvider() {
		if (contentProviderImpl == null) {
			// The static APPNAME is assigned before the constructor runs.
			ContentProviderImpl.APPNAME = "teachervideos";
			contentProviderImpl = new ContentProviderImpl(mApplicationContext);
		}
		return contentProviderImpl;
	}

	/**
	 * Returns whether this is the app's first launch
	 */
	public Boolean isFirstLaunch() {
		Boolean isFirstLaunch = false;
		SharedPreferences sharedPreferences = mApplicationContext
				.getSharedPreferences("appInfo", Context.MODE_PRIVATE);
		// A missing key defaults to true, so every launch counts as first until setFirstLaunchDone
		// stores false.
		if (sharedPreferences.getBoolean("isFirstLaunch", true)) {
			isFirstLaunch = true;
		}
		return isFirstLaunch;
	}

	/**
	 * Marks the first launch as done in the shared preferences
	 */
	public void setFirstLaunchDone() {
		SharedPreferences sharedPreferences = mApplicationContext
				.getSharedPreferences("appInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean("isFirstLaunch", false);
		// commit writes synchronously, so the flag is stored before this method returns.
		edit.commit();
	}

}
