/*
 * Reports whether an HDMI display is attached by reading a kernel sysfs status file.
 * isHDMIConnected tries the Intel DRM path first, and falls back to the generic switch path only
 * when that read fails. Each reader maps the file text to one of the DISCONNECTED, CONNECTED or
 * EXCEPTION_OCCURED codes, and only CONNECTED becomes true. The class keeps no state between
 * calls.
 */
package com.soldevia.security.observer.checkers;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

public class HDMIChecker {

    private static final String LOG_TAG = "HDMIChecker";
    private static final String GENERIC_HDMI_STATE_FILE_PATH = "/sys/class/switch/hdmi/state";
    private static final String INTEL_HDMI_STATE_FILE_PATH = "/sys/class/drm/card0-DVI-D-1/status";
    private static final int DISCONNECTED = 0;
    private static final int CONNECTED = 1;
    /**
     * Sentinel returned when a status file is missing or unreadable, which tells isHDMIConnected
     * to try the next file.
     */
    private static final int EXCEPTION_OCCURED = -1;

    /**
     * Checks for HDMI status on particular device.
     *
     * @return a boolean specifying that the HDMI is connected or not.
     */
    public boolean isHDMIConnected() {
        int state = checkInIntelFile();
        if (state == EXCEPTION_OCCURED) {
            state = checkInGenericFile();
        }

        // If both files fail, state stays EXCEPTION_OCCURED and the result is false.
        return state == CONNECTED;
    }

    /**
     * Checks for HDMI status in Intel HDMI file.
     *
     * @return an integer specifying that the HDMI is connected or not.
     */
    private int checkInIntelFile() {
        FileReader reader = null;
        int data, state;
        char[] fileData = new char[1024];
        String fileString = "";

        try {
            reader = new FileReader(INTEL_HDMI_STATE_FILE_PATH);
            data = reader.read(fileData, 0, 1024);
            reader.close();
            // Only the chars actually read become text, and trim drops surrounding whitespace such
            // as a trailing newline before the comparison.
            fileString = new String(fileData, 0, data).trim();
            // Case is ignored, and any text other than disconnected, for example "connected",
            // counts as connected.
            if(fileString.equalsIgnoreCase("disconnected")) {
                state = DISCONNECTED;
            } else {
                state = CONNECTED;
            }
        } catch (FileNotFoundException fne) {
            Log.e(LOG_TAG, "Intel HDMI file not found. " + fne);
            state = EXCEPTION_OCCURED;
        } catch (IOException ioe) {
            Log.e(LOG_TAG, "Intel HDMI file cannot be read. " + ioe);
            state = EXCEPTION_OCCURED;
        } finally {
            // Runs on every path, so the reader is closed even when the read throws.
            closeReader(reader);
        }

        return state;
    }

    /**
     * Checks for HDMI status in Generic HDMI file.
     *
     * @return an integer specifying that the HDMI is connected or not.
     */
    private int checkInGenericFile() {
        FileReader reader = null;
        int data, state;
        char[] fileData = new char[1024];
        String fileString = "";

        try {
            reader = new FileReader(GENERIC_HDMI_STATE_FILE_PATH);
            data = reader.read(fileData, 0, 1024);
            fileString = new String(fileData, 0, data).trim();
            // The generic file holds a number: "0" means disconnected, and any other value, such
            // as "1", counts as connected.
            if(fileString.equals("0")) {
                state = DISCONNECTED;
            } else {
                state = CONNECTED;
            }

        } catch (FileNotFoundException fne) {
            Log.e(LOG_TAG, "Generic HDMI file not found. " + fne);
            state = EXCEPTION_OCCURED;
        } catch (IOException ioe) {
            Log.e(LOG_TAG, "Generic HDMI file cannot be read. " + ioe);
            state = EXCEPTION_OCCURED;
        } finally {
            closeReader(reader);
        }

        return state;
    }

    /**
     * Closes reader.
     * @param reader Reader object.
     */
    private void closeReader(Reader reader) {
        // Null when the FileReader constructor threw, so there is nothing to close.
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ioe) {
                Log.w(LOG_TAG, "Reader cannot be closed.");
            }
        }
    }
}
