package com.soldevia.security.services.impl;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.sam.cipher.SAMCipherHelper;

import org.simalliance.openmobileapi.SEService;

/**
 * This class shall be used to start/stop smart card service using proper concept of Singleton Design Pattern
 */
public class SCService {

    private static final String SMART_CARD_SERVICE_TAG = "SmartCardServiceTag";
    /**
     * The single instance and its SEService are held statically; the constructor assigns seService
     * as a side effect.
     */
    private static SCService smartCardService = null;
    private static SEService seService = null;

    private SCService(Context context) {
        // The callback only logs; readiness is observed by polling isConnected instead.
        SEService.CallBack callBack = new SEService.CallBack() {
            @Override
            public void serviceConnected(SEService seService) {
                Log.i(SMART_CARD_SERVICE_TAG, "Service Connected.");
            }
        };
        seService = new SEService(context, callBack);
    }

    /**
     * Creates the single service instance if needed and returns its Secure Element service.
     *
     * @param context Android Context
     * @return the Secure Element service
     */
    public static SEService initService(final Context context) {
        // Creation and return happen under one lock, so concurrent first callers share one
        // service.
        synchronized (SMART_CARD_SERVICE_TAG) {
            if (smartCardService == null) {
                smartCardService = new SCService(context);
            }
            return seService;
        }
    }

    /**
     * Method to close all the connections related to SIM Card service.
     */
    public static void shutdownService() {
        // Runs under initService's lock, so initService never sees the instance without its service.
        synchronized (SMART_CARD_SERVICE_TAG) {
            // The SAM channel is closed first, while the Secure Element service is still up.
            SAMCipherHelper.closeSAMLogicalChannel();
            if (seService != null) {
                seService.shutdown();
                seService = null;
            }
            // Clearing both references lets the next initService build a new instance.
            if (smartCardService != null) {
                smartCardService = null;
            }
        }
    }

}
