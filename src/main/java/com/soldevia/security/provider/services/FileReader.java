/*
 * Reads a whole file into one byte array, refusing any file whose available() count exceeds
 * 10485760 bytes; IO failures become a SecurityException.
 */
package com.soldevia.security.provider.services;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.util.SecurityUtility;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * This class reads the required file bytes into a byte array.
 */
public class FileReader {
    /**
     * The file size limit in bytes to validate before reading the file into byte bytes.
     */
    private static final int FILE_SIZE_LIMIT = 10485760;

    protected byte[] readBytesFromFile(String filePath) throws SecurityException {
        FileInputStream inputStream = null;
        byte[] byteArr;
        try {
            inputStream = new FileInputStream(filePath);
            // Checked before allocation, so an oversized file fails before a large buffer is
            // created.
            checkFileSize(inputStream);
            byteArr = new byte[inputStream.available()];
            inputStream.read(byteArr, 0, byteArr.length);
        } catch (IOException e) {
            // A missing file also ends up here, since FileNotFoundException is an IOException.
            throw new SecurityException(e.getMessage());
        } finally {
            SecurityUtility.closeInputStream(inputStream);
        }
        return byteArr;
    }

    private void checkFileSize(FileInputStream inputStream) throws SecurityException {
        try {
            // 10485760 is 10 × 1024 × 1024; a file of exactly that size passes, and one byte more
            // throws.
            if (inputStream.available() > FILE_SIZE_LIMIT) {
                throw new SecurityException("Can not decrypt more than 10Mb file.");
            }
        } catch (IOException ioe) {
            throw new SecurityException(ioe.getMessage());
        }
    }

}
