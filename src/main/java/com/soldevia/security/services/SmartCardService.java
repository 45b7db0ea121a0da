package com.soldevia.security.services;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.services.impl.SCService;

import org.simalliance.openmobileapi.SEService;

/**
 * Class: SmartCardService
 * Action: This class shall be used to provide service for opening/closing SmartCard [SIM Card] service.
 * Usage:
 *  To start the SmartCard service, call below method of this class
 *  startSmartCardService(Context)
 *
 *  To stop the SmartCard service, call below method of this class
 *  ShutdownSmartCardService()
 *
 *  To check status of SmartCard service, call below method of this class
 *   checkSmartCardServiceStarted(Context)
 */
public final class SmartCardService {

    private static final String SMART_CARD_TAG = "SCServiceTag";
    /**
     * One poll per second for at most MAX_ITERATION rounds, so a check gives up after about 10
     * seconds.
     */
    private static final int SLEEP_SECOND = 1000;
    private static final int MAX_ITERATION = 10;
    /**
     * Calls initialization method of Smart card service, this method in turn starts SmartCard (SIM Card) service
     * @param context android context
     * @throws com.soldevia.security.exceptions.SecurityException throws exception in case of exception state occurred.
     */
    public static void startSmartCardService(Context context) throws com.soldevia.security.exceptions.SecurityException {
        Log.d(SMART_CARD_TAG, "Starting SC Service");
        SCService.initService(context);

    }

    /**
     * Uses polling concept to check smart card service is initialized or not.
     * @param context android context
     * @return true or false state is been returned.
     * @throws com.soldevia.security.exceptions.SecurityException throws exception in case of exception state occurred.
     */
    public static boolean checkSmartCardServiceStarted(Context context)
            throws com.soldevia.security.exceptions.SecurityException {
        Log.d(SMART_CARD_TAG, "Checking for SC Service started.");
        // initService creates the service only on its first call and otherwise returns the
        // existing SEService, so checking never opens a second connection.
        SEService seService = SCService.initService(context);
        int counter = 0;
        boolean status = false;

        // The body runs at most MAX_ITERATION times, and a failed check still sleeps afterwards,
        // so false comes back only after the full wait or an interrupt.
        while (counter++ < MAX_ITERATION) {
            if(seService.isConnected()) {
                status = true;
                break;
            }
            try {
                Thread.sleep(SLEEP_SECOND);
            } catch (InterruptedException e) {
                // An interrupt ends the polling; the flag is kept for the caller.
                Log.e(SMART_CARD_TAG, e.getMessage());
                Thread.currentThread().interrupt();
                break;
            }
        }
        return status;
    }

    /**
     * Closes the opened smartCardService is been opened. All references of this service is been discarded to allow GC
     */
    public static void ShutdownSmartCardService() {
        Log.d(SMART_CARD_TAG, "Stoping SC Service.");
        // This also closes the SAM logical channel, and a later start builds a fresh service.
        SCService.shutdownService();
    }
}
