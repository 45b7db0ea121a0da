/*
 * Answers whether the device draws power from a USB host by reading the sticky battery intent once
 * per call; no receiver stays registered.
 */
package com.soldevia.security.observer.checkers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class USBChecker {

	private Context context;

	/**
	 * Constructor for checking whether the device is cabled to a USB host. Context should not be
	 * null.
	 * 
	 * @param context
	 *            of the application.
	 */
	public USBChecker(Context context) {
		this.context = context;
	}

	/**
	 * Checks whether the device is connected to a host (a computer) by USB cable, from the sticky
	 * battery broadcast's plug type.
	 * 
	 * @return a boolean specifying that the USB cable is connected or not.
	 */
	public boolean isUSBConnected() {
		// A null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent. If none has
		// been sent yet the result is false, and AC or wireless power also gives false.
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return battery != null
				&& battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_USB;
	}
}
