package com.soldevia.security.services.impl;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.soldevia.security.exceptions.WhiteListProcessesException;
import com.soldevia.security.monitor.helper.SecurityWhiteListHelper;
import com.soldevia.security.util.SecurityUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This {@link IntentService} shall be used to check the running processes against a white list.
 * <br>Usage:</br>
 * The white list is passed in the start intent with one of these keys:
 * <ul>
 * <li> WHITE_LIST_PROCESSES_LIST, # List of whitelists processes delimited by ";" delimiter.
 * <li> WHITE_LIST_PROCESSES, # Used when WHITE_LIST_PROCESSES_LIST is not given; must not be null or blank.
 * <li> IS_HARDWARE_BASED, # Flag handed to the white list helper to indicate hardware or software based access.
 * </ul>
 * <br>
 * The result is broadcast with the action "alarm":
 * <li> TOTAL_UNKNOWN_PROCESSES_RUNNING, # Total unknown processes currently running in device.
 * <li> UNKNOWN_PROCESS_RUNNING + index, # Name of each unknown process, index starting at 0.
 * </p>
 *
 */
public class WhiteListProcessService extends IntentService {

    //Service tag.
    private static final String WHITE_LIST_SERVICE_TAG = "WLServiceTag";
    //Reported as the only unknown process when the check fails.
    private static final String EXCEPTION_MESG = "EXCEPTION_IN_WHITELIST";

    private SecurityWhiteListHelper helper = null;

    public WhiteListProcessService() {
        super("WhiteListProcessService");
    }

    /**
     * IntentService handles one intent at a time on a worker thread.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        Log.i(WHITE_LIST_SERVICE_TAG, "Service Started..");
        // The delimited list takes precedence; the id is read only when the list is absent.
        String whiteListProcessListAsString =
                intent.getStringExtra(ServiceConstants.WHITE_LIST_PROCESSES_LIST);
        boolean isHardwareBased = intent.getBooleanExtra(ServiceConstants.IS_HARDWARE_BASED, false);
        // The helper is built once per service instance, so the hardware flag of the first intent
        // handled applies to later intents too.
        if (helper == null) {
            helper = new SecurityWhiteListHelper(this, isHardwareBased);
        }
        String[] whiteListProcesses = null;
        List<String> unknownProcesses = null;
        if (whiteListProcessListAsString != null) {
            whiteListProcesses =
                    helper.splitProcesses(whiteListProcessListAsString);
            try {
                unknownProcesses = helper.getUnknownProcesses(whiteListProcesses);
            } catch (com.soldevia.security.exceptions.SecurityException e) {
                unknownProcesses = new ArrayList<String>();
                unknownProcesses.add(EXCEPTION_MESG);
            }
        } else {
            String whiteListProcessId =
                    intent.getStringExtra(ServiceConstants.WHITE_LIST_PROCESSES);
            // A missing or empty id ends handling with an exception, and no broadcast is sent for
            // that intent.
            if (SecurityUtility.length(whiteListProcessId) == 0) {
                throw new WhiteListProcessesException("White List Processes can not be null or blank.");
            }
            try {
                unknownProcesses = helper.getUnknownProcesses(whiteListProcessId);
            } catch (com.soldevia.security.exceptions.SecurityException e) {
                unknownProcesses = new ArrayList<String>();
                unknownProcesses.add(EXCEPTION_MESG);
            }
        }
        // Receivers of this app must register for the action "alarm"; no other app gets it.
        Intent localIntent = new Intent("alarm").setPackage(getPackageName());
        int counter = 0;
        int totalProcess = unknownProcesses.size();
        Log.i(WHITE_LIST_SERVICE_TAG, "Total Unknown process found:" + totalProcess);
        localIntent.putExtra(ServiceConstants.TOTAL_UNKNOWN_PROCESSES_RUNNING, totalProcess);
        for (String unknownProcess : unknownProcesses) {
            // Three unknown processes give keys UnknownProcessRunning0 to UnknownProcessRunning2
            // with a total of 3.
            localIntent.putExtra(ServiceConstants.UNKNOWN_PROCESS_RUNNING + counter++, unknownProcess);
        }
        sendBroadcast(localIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(WHITE_LIST_SERVICE_TAG, "Stopping the service.");
    }

}
