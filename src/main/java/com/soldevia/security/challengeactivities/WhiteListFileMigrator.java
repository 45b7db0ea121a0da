/*
 * Re-encrypts the 16-byte key at the start of a whitelist file using the retailer key held in the
 * local database, then purges that retailer key. The constructor decodes the stored hex retailer
 * key and gives it to a hardware (SAM) or software migration provider. migrateWhiteListFile reads
 * the old key from the file and has the provider migrate it. It then writes the result over the
 * start of the file and asks the provider to purge the retailer key only if that write succeeded.
 */
package com.soldevia.security.challengeactivities;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.cipher.impl.MigrationSAMCipherProviderImpl;
import com.soldevia.security.cipher.impl.MigrationSWCipherProviderImpl;
import com.soldevia.security.cipher.spi.MigrationCipherProvider;
import com.soldevia.security.db.dao.RetailerKeys;
import com.soldevia.security.db.dbhandler.RetailerKeyHandler;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.util.SecurityUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The Class WhiteListFileMigrator is responsible for performing file key
 * migration.
 */
public class WhiteListFileMigrator {

    /** The Constant MIGRATOR_TAG. */
    private static final String MIGRATOR_TAG = "WhiteListMigrator";

    /** The context. */
    private Context context = null;

    /** The provider. */
    MigrationCipherProvider provider = null;

    /** The is init. */
    boolean isInit = false;

    /**
     * Instantiates a new white list file migrator.
     * 
     * @param context
     *            the context
     * @param isHardwareBased
     *            the is hardware based
     * @throws SecurityException
     *             the security exception
     */
    public WhiteListFileMigrator(final Context context, final boolean isHardwareBased) throws SecurityException {
        this.context = context;

        // The key is read before the provider is chosen because both providers take it; isInit is
        // still false when passed.
        byte[] encRetailerKey = this.getRetailerKey();
        if (isHardwareBased) {
            this.provider = new MigrationSAMCipherProviderImpl(this.context, encRetailerKey, this.isInit);
        } else {
            this.provider = new MigrationSWCipherProviderImpl(this.context, encRetailerKey, this.isInit);
        }
    }

    /**
     * Gets the Retailer Key from the database.
     * 
     * @return the retailer key
     */
    private byte[] getRetailerKey() throws SecurityException {
        RetailerKeys key;
        RetailerKeyHandler keyHandler;
        keyHandler = new RetailerKeyHandler(context, "velvinor.db", null, 1);
        key = keyHandler.getRetailerKey();
        // Only a missing row is rejected here; the stored value is then decoded from hex into
        // bytes.
        if (key == null) {
            throw new SecurityException("Retailer key not found.");
        }
        return SecurityUtility.decodeBase16(key.getRetailerKey());
    }

    /**
     * Migrates the key of the white list file and, once the new key is written,
     * purges the retailer key from the data base.
     * 
     * @param srcFile
     *            the src file
     * @return true, if successful
     * @throws SecurityException
     *             the security exception
     */
    public boolean migrateWhiteListFile(String srcFile) throws SecurityException {
        boolean success = this.startMigration(srcFile);
        // Purging only after a successful write keeps the retailer key available if the file could
        // not be updated.
        if (success) {
            this.purgeRetailerKey();
        }
        return success;
    }

    /**
     * Migrate Key from the source file and replace it with the new key.
     * 
     * @param filePath
     *            the file path
     * @return true, if successful
     * @throws SecurityException
     *             the security exception
     */
    private boolean startMigration(String filePath) throws SecurityException {
        File whiteListFile = new File(filePath);

        byte[] reEncryptedKey, encKey;

        /** Gets the encrypted key. */
        encKey = this.getEncKeyData(whiteListFile);
        /**
         * Migrate the existing key with the cipher provider.
         */
        reEncryptedKey = this.provider.migrateKey(encKey);
        // Writing starts at offset 0 and covers exactly the length of the re-encrypted key; a
        // 16-byte result replaces just the old key and leaves the rest of the file as it was.
        return this.replaceKeyData(whiteListFile, reEncryptedKey);
    }

    /**
     * Purges the retailer key from the data base.
     * 
     * @throws SecurityException
     *             the security exception
     */
    private void purgeRetailerKey() throws SecurityException {
        this.provider.purgeRetailerKey();
    }

    /**
     * Gets the existing file key (the first 16 bytes) from the file.
     * 
     * @param file
     *            the file
     * @return the enc key data
     * @throws SecurityException
     *             the security exception
     */
    private byte[] getEncKeyData(File file) throws SecurityException {
        FileInputStream reader = null;
        byte[] keyData = new byte[16];
        byte[] keyBlock = new byte[22];
        try {
            reader = new FileInputStream(file);
            reader.read(keyBlock, 0, 22);
            // Only the first 16 bytes of the block are kept as the encrypted key.
            System.arraycopy(keyBlock, 0, keyData, 0, 16);

        } catch (IOException e) {
            Log.e(MIGRATOR_TAG, e.getMessage(), e);
            // An I/O error is passed on as a SecurityException carrying only the message text.
            throw new SecurityException(e.getMessage());
        } finally {
            SecurityUtility.closeInputStream(reader);
        }
        return keyData;
    }

    /**
     * Write the new keyblock into existing whitelist file.
     * 
     * @param file
     *            the file
     * @param reEncryptedKey
     *            the re encrypted key
     * @return true, if successful
     */
    private boolean replaceKeyData(File file, byte[] reEncryptedKey) {
        RandomAccessFile whiteList = null;
        boolean success = false;
        try {
            // Mode "rw" opens the file without truncating it, so bytes after the written key keep
            // their place.
            whiteList = new RandomAccessFile(file, "rw");
            whiteList.seek(0);
            whiteList.write(reEncryptedKey, 0, reEncryptedKey.length);
            // An IOException leaves this false instead of throwing, so migrateWhiteListFile skips
            // the purge.
            success = true;
        } catch (IOException e) {
            Log.e(MIGRATOR_TAG, e.getMessage(), e);
        } finally {
            if (whiteList != null) {
                try {
                    whiteList.close();
                } catch (IOException e) {
                    Log.e(MIGRATOR_TAG, e.getMessage(), e);
                }
            }
        }
        return success;
    }

}
