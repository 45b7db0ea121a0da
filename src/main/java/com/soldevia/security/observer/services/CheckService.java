/*
 * Holds one checker per device condition and exposes them in two ways. getDeviceStatus collects
 * all five results into a map keyed by the SecurityObserverConstants names, while the single is...
 * methods let the alarm-driven service query each one. startService and shutdownService schedule
 * and cancel a repeating AlarmManager alarm that starts SecurityObserverService. Both build the
 * same Intent with request code 0, so they refer to the same PendingIntent.
 */
package com.soldevia.security.observer.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soldevia.security.observer.checkers.ADBChecker;
import com.soldevia.security.observer.checkers.HDMIChecker;
import com.soldevia.security.observer.checkers.USBChecker;
import com.soldevia.security.observer.checkers.USBDeviceChecker;
import com.soldevia.security.observer.checkers.WifiChecker;
import com.soldevia.security.observer.service.SecurityObserverService;
import com.soldevia.security.observer.spi.SecurityObserverConstants;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CheckService {

	private static final String LOG_TAG = "CheckService";
	private Context context;
	private ADBChecker adbChecker;
	private USBChecker usbChecker;
	private WifiChecker wifiChecker;
	private HDMIChecker hdmiChecker;
	private USBDeviceChecker usbDeviceChecker;

	/**
	 * Constructor for starting the service. Context should not be null.
	 * 
	 * @param context
	 *            of the application.
	 */
	public CheckService(Context context) {
		// Kept for building intents and getting the alarm system service. The checkers get the
		// same context, except HDMIChecker, which reads files and takes none.
		this.context = context;
		this.adbChecker = new ADBChecker(context);
		this.usbChecker = new USBChecker(context);
		this.wifiChecker = new WifiChecker(context);
		this.hdmiChecker = new HDMIChecker();
		this.usbDeviceChecker = new USBDeviceChecker(context);
	}

	/**
	 * Starts the Security Observer Service at defined interval.
	 * 
	 * @param serviceInterval time in seconds between security checks.
	 */
	public void startService(int serviceInterval) {
		Intent alarmIntent = new Intent(context, SecurityObserverService.class);
		Log.i(LOG_TAG, "Security Observer started.");
		// Request code 0 and an explicit Intent to SecurityObserverService make this PendingIntent
		// match the one built in shutdownService.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, alarmIntent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The first run is due immediately, since the trigger time is now, and the service then
		// repeats every interval. RTC_WAKEUP wakes the device for each run.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				getIntervalInMilliSec(serviceInterval), pendingIntent);
	}

	/**
	 * Shuts down the Security Observer Service.
	 */
	public void shutdownService() {
		Intent alarmIntent = new Intent(context, SecurityObserverService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, alarmIntent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancels both the PendingIntent itself and any alarm registered with it, so no further
		// check runs until startService is called again.
		pendingIntent.cancel();
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Converts time from second to millisecond.
	 * 
	 * @return interval in millisecond.
	 */
	public long getIntervalInMilliSec(int serviceInterval) {
		// Converts seconds to milliseconds; for example, 60 becomes 60000.
		return serviceInterval * 1000;
	}

	/**
	 * Retrieves the status of the device.
	 *
	 * @return Returns an alert HashMap for each status.
	 */
	public Map<String, Boolean> getDeviceStatus() {
		// A new map is built per call, with one entry for each of the five checkers, each filled
		// by a fresh check.
		Map<String, Boolean> status = new HashMap<String, Boolean>();

		status.put(SecurityObserverConstants.ADB_ENABLED, adbChecker.isADBEnabled());
		status.put(SecurityObserverConstants.USB_CONNECTED, usbChecker.isUSBConnected());
		status.put(SecurityObserverConstants.WIFI_CONNECTED, wifiChecker.isWifiConnected());
		status.put(SecurityObserverConstants.HDMI_CONNECTED, hdmiChecker.isHDMIConnected());
		status.put(SecurityObserverConstants.USB_DEVICE_CONNECTED, usbDeviceChecker.isUSBDeviceConnected());

		return status;
	}

	public boolean isADBEnabled() {
		return adbChecker.isADBEnabled();
	}

	public boolean isUSBConnected() {
		return usbChecker.isUSBConnected();
	}

	public boolean isWifiConnected() {
		return wifiChecker.isWifiConnected();
	}

	public boolean isHDMIConnected() {
		return hdmiChecker.isHDMIConnected();
	}

	public boolean isUSBDeviceConnected() {
		return usbDeviceChecker.isUSBDeviceConnected();
	}
}
