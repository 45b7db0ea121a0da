package com.soldevia.security.observer.checkers;

import android.content.Context;
import android.provider.Settings;

public class ADBChecker {

	private Context context;

	/**
	 * Constructor for checking ADB status. Context should not be null.
	 * 
	 * @param context
	 *            of the application.
	 */
	public ADBChecker(Context context) {
		this.context = context;
	}

	/**
	 * Checks that ADB is enable on particular device.
	 * 
	 * @return a boolean specifying that ADB is enabled or not.
	 */
	public boolean isADBEnabled() {
		// A missing setting reads as 0, so a device that never stored ADB_ENABLED reports ADB as
		// disabled. Any nonzero value counts as enabled.
		int adbState = Settings.Secure.getInt(context.getContentResolver(),
				Settings.Secure.ADB_ENABLED, 0);
		if (adbState == 0) {
			return false;
		} else {
			return true;
		}
	}
}
