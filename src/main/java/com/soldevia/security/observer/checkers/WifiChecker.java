package com.soldevia.security.observer.checkers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class WifiChecker {

	private Context context;

	/**
	 * Constructor for checking WiFi status. Context should not be null.
	 * 
	 * @param context
	 *            of the application.
	 */
	public WifiChecker(Context context) {
		this.context = context;
	}

	/**
	 * Checks for WiFi status on particular device.
	 * 
	 * @return a boolean specifying that the WiFi is connected or not.
	 */
	public boolean isWifiConnected() {
		ConnectivityManager connectionManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectionManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State wifiStatus = networkInfo.getState();
		// A link still being set up counts as connected, so an alert can be raised before Wi-Fi is
		// fully up. Every other state reports false.
		if (wifiStatus == State.CONNECTED || wifiStatus == State.CONNECTING) {
			return true;
		} else {
			return false;
		}
	}
}
