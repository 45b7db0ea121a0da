/*
 * Turns the stored server date into a 6-byte value. getServerDateFromDb reads the "server_date"
 * entry through RetailerKeyHandler, getServerDateInBytes parses its text into calendar fields, and
 * convertByteArray packs the day, month and year. A missing row and unparsable text both end in
 * SecurityException.
 */
package com.soldevia.security.db.helper;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.db.dao.RetailerKeys;
import com.soldevia.security.db.dbhandler.RetailerKeyHandler;
import com.soldevia.security.exceptions.SecurityException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class ServerDateHelper {

    private static final String LOG_TAG = "Helper";

    public static byte[] getServerDateFromDb(Context context) throws SecurityException {
        // Opens the "velvinor.db" store at version 1; getServerDate returns null without a server_date row.
        RetailerKeyHandler keyHandler = new RetailerKeyHandler(context, "velvinor.db", null, 1);
        RetailerKeys key = keyHandler.getServerDate();
        if (key == null) {
            throw new SecurityException("Server date not found.");
        }
        String serverDate = key.getRetailerKey();
        return getServerDateInBytes(serverDate);
    }

    private static byte[] getServerDateInBytes(String serverDate) throws SecurityException{
        // hh is the 1–12 hour field, and only the date fields are used afterwards, so the time
        // part only has to parse. SimpleDateFormat is lenient by default, so "32-01-2024 00:00:00"
        // rolls over to 1 February instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
        try {
            Date serverDateObj = sdf.parse(serverDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(serverDateObj);
            short year = (short) cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so March is stored as 2, not 3.
            short month = (short) cal.get(Calendar.MONTH);
            short day = (short) cal.get(Calendar.DAY_OF_MONTH);

            return convertByteArray(year,month,day);

        } catch (ParseException e) {
            Log.e(LOG_TAG,e.getMessage(),e);
            // The ParseException is logged with its stack trace, then rethrown as a
            // SecurityException that carries only its message.
            throw new SecurityException(e.getMessage());
        }
    }

    private static byte[] convertByteArray(short year, short month, short day) {
        /*Day, month and year as little-endian shorts*/
        byte[] serverDate = new byte[6];

        serverDate[0] = (byte) (day & 0xff);
        serverDate[1] = (byte) ((day >> 8) & 0xff);
        serverDate[2] = (byte) (month & 0xff);
        serverDate[3] = (byte) ((month >> 8) & 0xff);
        // For "15-03-2024 10:20:30": day 15 gives 0F 00, month 2 gives 02 00, and year 2024
        // (0x07E8) gives E8 07.
        serverDate[4] = (byte) (year & 0xff);
        serverDate[5] = (byte) ((year >> 8) & 0xff);

        return serverDate;
    }
}
