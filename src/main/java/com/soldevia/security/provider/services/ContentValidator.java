package com.soldevia.security.provider.services;

import android.util.Log;

import com.soldevia.security.exceptions.FileInvalidException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.util.SecurityUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Validator class for helping validate different contents like whether migration took place.
 */
final class ContentValidator {
    private static final String LOG_TAG = "ContentValidator";
    /**
     * This buffer is reused and returned on every call, so one instance must not validate files
     * from two threads at once.
     */
    private byte[] versionBlock = new byte[6];

    ContentValidator() throws SecurityException {
    }

    /**
     * Validates whether the encrypted content is migrated.
     * It is necessary to migrate the files already downloaded on the device
     * before reading it.
     *
     * @param filePath the file to be read.
     * @throws SecurityException in case the file passed is not migrated or is invalid.
     */
    void validate(String filePath) throws SecurityException {
        byte[] nVersionBlock;
        byte migration;
        final File file = new File(filePath);
        nVersionBlock = getVersionBlock(file);
        // Byte 5 of the 6-byte version block is the migration flag. A value of 0 means not yet
        // migrated, 1 means migrated, and any other value is rejected as invalid.
        migration = nVersionBlock[5];
        if (migration == 0) {
            throw new FileInvalidException("Migration not done");
        } else {
            if (migration != 1) {
                throw new FileInvalidException("Invalid File");
            }
        }
    }

    /**
     * Reads the first 6 bytes into the shared buffer; a shorter file is invalid. IO errors,
     * including a missing file, are rethrown as SecurityException.
     */
    private byte[] getVersionBlock(File file) throws SecurityException {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            if (inputStream.read(this.versionBlock, 0, 6) < 6) {
                throw new FileInvalidException("Invalid File");
            }
            return this.versionBlock;
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            throw new SecurityException(e.getMessage());
        } finally {
            SecurityUtility.closeInputStream(inputStream);
        }
    }
}
