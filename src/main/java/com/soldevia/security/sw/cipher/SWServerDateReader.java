package com.soldevia.security.sw.cipher;

import android.content.Context;

import com.soldevia.security.exceptions.SAMException;
import com.soldevia.security.sw.cipher.helper.SWKeyCipher;
import com.soldevia.security.sw.cipher.keyhandler.SWFileKeyHandler;
import com.soldevia.security.sw.cipher.keyhandler.SWKeyHandler;

/**
 * The Class SWServerDateReader is used to get ServerDate.
 */
public class SWServerDateReader {

    /**
     * Constant for storing log tag.
     */
    private static final String LOG_TAG = "SWServerDateReader";
    /**
     * Instance of SWKeyHandler.
     */
    private SWKeyHandler swKeyHandler = null;
    /**
     * Instance of SWFileKeyHandler.
     */
    private SWFileKeyHandler swFileKeyHandler = null;
    /**
     * Instance of SWKeyCipher.
     */
    private SWKeyCipher swKeyCipher = null;

    /**
     * The Constructor to initialise the instance variables.
     *
     * @param context android context
     */
    public SWServerDateReader(final Context context) {
        // The handlers share one SWKeyCipher, matching the setup of the other SW cipher classes.
        swKeyCipher = new SWKeyCipher();
        swKeyHandler = new SWKeyHandler(context, swKeyCipher);
        swFileKeyHandler = new SWFileKeyHandler(context, swKeyCipher);
    }

    /**
     * Method to get server date.
     *
     * @return the server date
     * @throws SAMException      the SAM exception
     * @throws com.soldevia.security.exceptions.SecurityException the security exception
     */
    public byte[] readServerDateFromSAM() throws SAMException, com.soldevia.security.exceptions.SecurityException {

        // The derived file key must come first, because the server date is read with it.
        byte[] derivedFileKey = swFileKeyHandler.getSWDerivedFileKey();
        byte[] serverDate = swKeyHandler.getSWServerDate(derivedFileKey);
        return serverDate;
    }

}
