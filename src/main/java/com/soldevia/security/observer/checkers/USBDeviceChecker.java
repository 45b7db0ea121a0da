package com.soldevia.security.observer.checkers;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

public class USBDeviceChecker {

	private Context context;

	/**
	 * Constructor for checking USB device status. Context should not be null.
	 * 
	 * @param context
	 *            of the application.
	 */
	public USBDeviceChecker(Context context) {
		this.context = context;
	}

	/**
	 * Checks for USB device status on particular device.
	 * 
	 * @return a boolean specifying that the USB device is connected or not.
	 */
	public boolean isUSBDeviceConnected() {
		UsbManager usbManager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> usbDeviceList = usbManager.getDeviceList();

		// Any device seen by the USB host API counts, whatever its type. An empty device list
		// means nothing is attached.
		if (usbDeviceList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
}
