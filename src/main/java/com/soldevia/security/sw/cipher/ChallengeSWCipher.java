package com.soldevia.security.sw.cipher;

import android.content.Context;

import com.soldevia.security.cipher.impl.CipherHelper;
import com.soldevia.security.exceptions.SAMException;
import com.soldevia.security.sw.cipher.helper.SWKeyCipher;
import com.soldevia.security.sw.cipher.keyhandler.SWFileKeyHandler;
import com.soldevia.security.sw.cipher.keyhandler.SWKeyHandler;

/**
 * The Class ChallengeSWCipher is used to encrypt/decrypt the Challenge code.
 */
public class ChallengeSWCipher extends CipherHelper {

    /**
     * Constant for Log Tag.
     */
    private static final String LOG_TAG = "ChallengeSWCipher";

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
     * @param context android context
     */
    public ChallengeSWCipher(final Context context) {
        // One SWKeyCipher is shared by both handlers and by the cipher calls below.
        swKeyCipher = new SWKeyCipher();
        swKeyHandler = new SWKeyHandler(context, swKeyCipher);
        swFileKeyHandler = new SWFileKeyHandler(context, swKeyCipher);
    }

    /**
     * Decrypt with sw key to decrypt the data.
     *
     * @param encryptedFileKey the encrypted file key
     * @return the byte[]
     * @throws SAMException      the SAM exception
     * @throws com.soldevia.security.exceptions.SecurityException the security exception
     */
    public byte[] decryptWithSWKey(final byte[] encryptedFileKey) throws SAMException,
            com.soldevia.security.exceptions.SecurityException {

        // The file key must be derived first, because the challenge key is derived from it.
        // Nothing is cached, so every call repeats the derivation.
        byte[] swDerivedFileKey = swFileKeyHandler.getSWDerivedFileKey();
        byte[] swKeyForChallenge = swKeyHandler.getSWKeyForChallenge(swDerivedFileKey);
        // This uses the same challenge key as encryptWithSWKey, so it reverses data encrypted
        // there.
        return swKeyCipher.decryptKey(encryptedFileKey, swKeyForChallenge);
    }

    /**
     * Encrypt with sw key to encrypt the data.
     *
     * @param decryptedFileKey the decrypted file key
     * @return the byte[]
     * @throws SAMException      the SAM exception
     * @throws com.soldevia.security.exceptions.SecurityException the security exception
     */
    public byte[] encryptWithSWKey(final byte[] decryptedFileKey) throws SAMException,
            com.soldevia.security.exceptions.SecurityException {

        // This is the same derivation chain as decryptWithSWKey, keeping the two methods
        // symmetric.
        byte[] swDerivedFileKey = swFileKeyHandler.getSWDerivedFileKey();
        byte[] swKeyForChallenge = swKeyHandler.getSWKeyForChallenge(swDerivedFileKey);
        return swKeyCipher.encryptKey(decryptedFileKey, swKeyForChallenge);
    }

}
