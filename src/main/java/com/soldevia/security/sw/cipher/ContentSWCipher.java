package com.soldevia.security.sw.cipher;

import android.content.Context;

import com.soldevia.security.cipher.impl.CipherHelper;
import com.soldevia.security.exceptions.SAMException;
import com.soldevia.security.sw.cipher.helper.SWKeyCipher;
import com.soldevia.security.sw.cipher.keyhandler.SWFileKeyHandler;
import com.soldevia.security.sw.cipher.keyhandler.SWKeyHandler;

/**
 * The class ContentSWCipher is used to decrypt the sw key.
 */
public class ContentSWCipher extends CipherHelper {

    /**
     * Instance of Context.
     */
    private Context context = null;

    /**
     * Constant for Log Tag.
     */
    private static final String LOG_TAG = "ContentSWCipher";
    /**
     * Instance of currentDate.
     */
    private byte[] currentDate = null;

    /**
     * Instance of SWKeyHandler.
     */
    private SWKeyHandler swKeyHandler = null;

    /**
     * Instance of SWKeyCipher.
     */
    private SWKeyCipher swKeyCipher = null;

    /**
     * Instance of SWFileKeyHandler.
     */
    private SWFileKeyHandler swFileKeyHandler = null;

    /**
     * The Constructor to initialise the instance variables.
     *
     * @param context     the android context
     * @param currentDate the currentDate
     */
    public ContentSWCipher(final Context context, final byte[] currentDate) {
        this.context = context;
        this.currentDate = currentDate;
        // One SWKeyCipher is shared by both handlers and by decryptKey.
        swKeyCipher = new SWKeyCipher();
        swKeyHandler = new SWKeyHandler(context, swKeyCipher);
        swFileKeyHandler = new SWFileKeyHandler(context, swKeyCipher);
    }

    /**
     * Decrypt key to decrypt the keyData.
     *
     * @param keyData the key data
     * @return the byte[]
     * @throws SAMException      the SAM exception
     * @throws com.soldevia.security.exceptions.SecurityException the security exception
     */
    public byte[] decryptKey(final byte[] keyData) throws SAMException, com.soldevia.security.exceptions.SecurityException {
        // The file key comes first; the derived key is built from it on every call.
        byte[] swFileKey = swFileKeyHandler.getSWDerivedFileKey();
        byte[] swDerivedKey = swKeyHandler.getSWDerivedKey(swFileKey);
        // The derived key is used here, not the challenge key, matching the key
        // MigrationSWCipher.migrateKey encrypts with.
        return swKeyCipher.decryptKey(keyData, swDerivedKey);
    }
}
