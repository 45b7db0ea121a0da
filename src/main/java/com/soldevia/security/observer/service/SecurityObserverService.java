/*
 * Runs one round of the five device checks each time the alarm fires, and broadcasts the results
 * when any check is positive. IntentService calls onHandleIntent on a worker thread, so the checks
 * run off the main thread.
 */
package com.soldevia.security.observer.service;

import android.app.IntentService;
import android.content.Intent;

import com.soldevia.security.observer.services.CheckService;
import com.soldevia.security.observer.spi.SecurityObserverConstants;

public class SecurityObserverService extends IntentService {

	/**
	 * Built in the constructor with the service itself as its context.
	 */
	private CheckService checkService;

	/**
	 * Constructor for starting IntentService.
	 */
	public SecurityObserverService() {
		super("SecurityObserverService");
		this.checkService = new CheckService(this);
	}

	/**
	 * Implements security checks and sends alert via broadcast.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		boolean isADBEnabled = checkService.isADBEnabled();
		boolean isUSBConnected = checkService.isUSBConnected();
		boolean isWifiConnected = checkService.isWifiConnected();
		boolean isHDMIConnected = checkService.isHDMIConnected();
		boolean isUSBDeviceConnected = checkService.isUSBDeviceConnected();

		// Nothing is sent when all five flags are false. Otherwise every flag, true or false, goes
		// into the alert, so receivers see the full state.
		if (isADBEnabled | isWifiConnected | isUSBConnected | isHDMIConnected
				| isUSBDeviceConnected) {
			Intent alertIntent = new Intent(SecurityObserverConstants.BROADCAST_INTENT_ACTION);
			alertIntent.putExtra(SecurityObserverConstants.ADB_ENABLED, isADBEnabled);
			alertIntent.putExtra(SecurityObserverConstants.USB_CONNECTED, isUSBConnected);
			alertIntent.putExtra(SecurityObserverConstants.WIFI_CONNECTED, isWifiConnected);
			alertIntent.putExtra(SecurityObserverConstants.HDMI_CONNECTED, isHDMIConnected);
			alertIntent.putExtra(SecurityObserverConstants.USB_DEVICE_CONNECTED, isUSBDeviceConnected);
			sendBroadcast(alertIntent);
		}
	}
}
