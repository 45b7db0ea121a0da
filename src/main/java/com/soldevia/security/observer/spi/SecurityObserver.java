package com.soldevia.security.observer.spi;

import java.util.Map;

/**
 * SecurityObserver providing information about the device.
 */
public interface SecurityObserver {

    /**
     * Returns the map of various device status like wifi, HDMI connected.These
     * information can be used to decide whether an action should be taken on the device.
     *
     * @return Map<String, Boolean> device status information
     */
    Map<String, Boolean> getDeviceStatus();

}
