/*
 * Defines a broadcast intent action string and string keys that name device states: wifi, USB
 * device, USB, HDMI and ADB.
 */
package com.soldevia.security.observer.spi;

/**
 * Security Observer Constants
 */
public interface SecurityObserverConstants {
    String BROADCAST_INTENT_ACTION = "com.soldevia.security.observer.ALERT";
    String WIFI_CONNECTED = "wifiConnected";
    String USB_DEVICE_CONNECTED = "usbDeviceConnected";
    String USB_CONNECTED = "usbConnected";
    String HDMI_CONNECTED = "hdmiConnected";
    String ADB_ENABLED = "adbEnabled";
}
