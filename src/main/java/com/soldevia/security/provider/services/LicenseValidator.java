package com.soldevia.security.provider.services;

import android.content.Context;

import com.soldevia.security.exceptions.LicenseExpiredException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.sam.cipher.SAMServerDateReader;
import com.soldevia.security.sw.cipher.SWServerDateReader;
import com.soldevia.security.util.SecurityUtility;

import java.util.Calendar;

/**
 * Validator class for helping validate different license.
 */
final class LicenseValidator {
    private static final int DEFAULT_TIME = 0;
    /**
     * This field is static, so all validators share the date read most recently. Constructing any
     * instance overwrites it for every other instance.
     */
    private static byte[] serverDate = null;
    private final int noOfMonths;

    /**
     * Constructs the LicenseValidator object.
     * The date from the server is also read and stored locally.
     * This is done so as to read the date only once and then use across the various private
     * methods as required.
     * @param noOfMonths    the number of months to which this SDK
     *                      is licensed for use.
     * @param context  the context.
     * @throws SecurityException if there is any issue reading the server date.
     */
    LicenseValidator(Context context, int noOfMonths, boolean isHardwareBased)
            throws SecurityException {
        this.noOfMonths = noOfMonths;
        if (isHardwareBased) {
            final SAMServerDateReader dateReader =
                    new SAMServerDateReader(context);
            serverDate = dateReader.readServerDateFromSAM();
        } else {
            serverDate = new SWServerDateReader(context).readServerDateFromSAM();
        }
    }

    /**
     * Validates the license against the current time.
     * The expiry is no of months after the server day, month and year.
     * @throws SecurityException if the server date is not available or if the
     *                           current time exceeds the expiry date.
     */
    void validate() throws SecurityException {
        // A zero-length date fails validation instead of granting access.
        if (SecurityUtility.length(serverDate) == 0) {
            throw new SecurityException("Date not found.");
        }
        // The date layout is day at bytes 0-1, month at 2-3 and year at 4-5, each a 2-byte short,
        // so the date needs at least 6 bytes.
        final short day = getDateValues(serverDate, DEFAULT_TIME);
        final short month = getDateValues(serverDate, 2);
        final short year = getDateValues(serverDate, 4);
        final long expiryTime = getLicenseExpiry(day, month, year);

        final long currentTime = SecurityUtility.getCurrentTime();
        // A current time equal to the expiry still passes. Only a later time throws.
        if (currentTime > expiryTime) {
            throw new LicenseExpiredException("Content has Expired.");
        }
    }

    private short getDateValues(byte[] serverDate, int offset) {
        final byte[] bytes = new byte[2];
        System.arraycopy(serverDate, offset, bytes, 0, bytes.length);
        return SecurityUtility.convertBytesToShort(bytes);
    }

    private long getLicenseExpiry(short day, short month, short year) throws SecurityException {
        final Calendar cal = Calendar.getInstance();
        // The month goes straight to Calendar, which counts January as 0, so a stored 2 means
        // March. With noOfMonths 6, expiry is in September of the same year at local midnight.
        // MILLISECOND is not reset and keeps the current value.
        cal.set(year, month, day, 0, 0, 0);
        cal.add(Calendar.MONTH, noOfMonths);
        return cal.getTimeInMillis();
    }
}
