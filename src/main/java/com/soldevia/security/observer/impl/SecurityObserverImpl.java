package com.soldevia.security.observer.impl;

import android.content.Context;

import com.soldevia.security.observer.services.CheckService;
import com.soldevia.security.observer.spi.SecurityObserver;

import java.util.Map;

/**
 * Each instance creates its own CheckService. The alarm is matched by its service intent, so
 * shutdownService on one instance cancels an alarm started by another.
 */
public class SecurityObserverImpl implements SecurityObserver {

    private CheckService checkService;

    /**
     * Constructor for implementing Security Observer feature.
     *
     * @param context of the application.
     */
    public SecurityObserverImpl(Context context) {
        this.checkService = new CheckService(context);
    }

    /**
     * Starts Security Observer service for security checks.
     *
     * @param interval time in seconds between security checks.
     */
    public void startService(int interval) {
        // Schedules a repeating alarm that runs SecurityObserverService every interval seconds.
        checkService.startService(interval);
    }

    /**
     * Stops Security Observer service.
     */
    public void shutdownService() {
        checkService.shutdownService();
    }

    /**
     *  Retrieves the status of the device.
     *
     *  @return Returns an alert HashMap for each status.
     */
    @Override
    public Map<String, Boolean> getDeviceStatus() {
        return checkService.getDeviceStatus();
    }
}
