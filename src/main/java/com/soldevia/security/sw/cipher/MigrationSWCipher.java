package com.soldevia.security.sw.cipher;

import android.content.Context;

import com.soldevia.security.cipher.impl.CipherHelper;
import com.soldevia.security.db.helper.ServerDateHelper;
import com.soldevia.security.exceptions.SAMException;
import com.soldevia.security.sw.cipher.helper.SWKeyCipher;
import com.soldevia.security.sw.cipher.keyhandler.SWFileKeyHandler;
import com.soldevia.security.sw.cipher.keyhandler.SWKeyHandler;

import javax.crypto.Cipher;

import org.simalliance.openmobileapi.SEService;

/**
 * The class MigrationSWCipher is used for decryption/encryption and to migrate to sw algorithm.
 */
public class MigrationSWCipher extends CipherHelper {

    /**
     * Constant for migration Log Tag.
     */
    private static final String MIGRATION_SW_TAG = "MigrationSWCipherTag";

    /**
     * Constant for successful SAM response.
     */
    private static final String SUCCESS_SAM_RESPONSE = "9000";

    /**
     * Array to initialise all the bytes with blank.
     */
    private static final byte[] BLANK_BYTES = new byte[16];
    /**
     * Constant for storing initial vector.
     */
    private static final String INITIAL_VECTOR = "9788e8c40bcb4efc5af730ea9888f63a";

    /**
     * Instance of Secure Element Service.
     */
    private SEService seService = null;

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
     * Instance of Cipher object for retailer Key.
     */
    private Cipher retailerKeyCipher = null;

    /**
     * Instance of Cipher object for derived Key.
     */
    private Cipher derivedKeyCipher = null;

    /**
     * The Constructor to initialise the instance variables.
     *
     * @param context            the android context
     * @param encRetailerKey     the encrypted retailer key
     * @param initialMigration   the boolean value true/false for migration
     * @throws SAMException      the SAM exception
     * @throws com.soldevia.security.exceptions.SecurityException the security exception
     */
    public MigrationSWCipher(final Context context,
                             final byte[] encRetailerKey, final boolean initialMigration)
            throws SAMException, com.soldevia.security.exceptions.SecurityException {

        swKeyCipher = new SWKeyCipher();
        swKeyHandler = new SWKeyHandler(context, swKeyCipher);
        swFileKeyHandler = new SWFileKeyHandler(context, swKeyCipher);

        // The server date is read from the database before key setup, because unwrapping the
        // retailer key needs it.
        byte[] serverDate = ServerDateHelper.getServerDateFromDb(context);

        initMigration(encRetailerKey, context, serverDate);

    }

    /**
     * Initialise variables to be used.
     *
     * @param encRetailerKey the encrypted retailer key
     * @param context        the android context
     * @param serverDate the server date
     * @throws SAMException      the SAM exception
     * @throws com.soldevia.security.exceptions.SecurityException the security exception
     */
    private void initMigration(final byte[] encRetailerKey,
                               final Context context, final byte[] serverDate)
            throws SAMException, com.soldevia.security.exceptions.SecurityException {

        // The file key is derived once and feeds both the retailer-key unwrap and the derived key.
        byte[] swDerivedFileKey = swFileKeyHandler.getSWDerivedFileKey();
        byte[] swKeyAndSetServerDate =
                swKeyHandler.getSWKeyAndSetServerDate(swDerivedFileKey, serverDate);

        // The retailer key arrives encrypted and is unwrapped with the key returned together with
        // the server date.
        byte[] retailerKey = swKeyCipher.getRetailerKey(encRetailerKey, swKeyAndSetServerDate);
        byte[] derivedKey = swKeyHandler.getSWDerivedKey(swDerivedFileKey);

        // Both ciphers are built once here, so migrateKey can re-encrypt many keys without
        // repeating the derivation: one decrypts under the retailer key, the other encrypts under
        // the derived key.
        retailerKeyCipher = swKeyCipher.getCipherObject(retailerKey, Cipher.DECRYPT_MODE);
        derivedKeyCipher = swKeyCipher.getCipherObject(derivedKey, Cipher.ENCRYPT_MODE);

    }

    /**
     * This method migrates the key.
     *
     * @param keyData the key data
     * @return the byte[]
     * @throws com.soldevia.security.exceptions.SecurityException the security exception
     */
    public byte[] migrateKey(final byte[] keyData) throws com.soldevia.security.exceptions.SecurityException {

        // Each key is decrypted under the retailer key and re-encrypted under the derived key.
        // Calls are valid only before purgeMigrationKey, which clears both ciphers.
        byte[] rndKey = swKeyCipher.decryptKey(retailerKeyCipher, keyData);
        return swKeyCipher.encryptKey(derivedKeyCipher, rndKey);
    }

    /**
     * This method is used after migration is completed to clear the cipher objects.
     *
     * @throws SAMException the SAM exception
     */
    public void purgeMigrationKey() throws SAMException {

        // After this, migrateKey has no ciphers; a new MigrationSWCipher is needed to migrate
        // again.
        retailerKeyCipher = null;
        derivedKeyCipher = null;
    }

}
