package com.soldevia.security.provider.services;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.cipher.impl.ByteArrayDecryptorHelper;
import com.soldevia.security.exceptions.SecurityException;

/**
 * Provides service method for the user to decrypt data bytes from a byte array or a file.
 */
public class ByteArrayDecryptorService {
    private Context context;
    private FileReader reader;
    private LicenseValidator licenseValidator;
    private ContentValidator contentValidator;
    private boolean isHardwareBased = false;

    /**
     * Constructs the decryptor service object.
     *
     * @param context       the context.
     * @param noOfMonths    the number of months to which this SDK
     *                      is licensed for use.
     * @param isHardwareBased true if hard chip based Sam cipher is to be used. False for Software
     *                        Cipher
     * @throws SecurityException if the server date cannot be read.
     */
    public ByteArrayDecryptorService(Context context, int noOfMonths, boolean isHardwareBased)
            throws SecurityException {
        this.context = context;
        reader = new FileReader();
        licenseValidator = new LicenseValidator(context, noOfMonths, isHardwareBased);
        contentValidator = new ContentValidator();
        this.isHardwareBased = isHardwareBased;
    }

    /**
     * Decrypts an in-memory buffer laid out like an encrypted file: 6 version bytes, 16 key bytes,
     * then cipher bytes. Unlike the file variant, no migration flag or size limit is checked.
     */
    public byte[] getDecryptedData(byte[] byteArr) throws SecurityException {
        // The license is checked first, so an expired license fails before any parsing or
        // decryption work.
        licenseValidator.validate();
        final ByteParser parser = new ByteParser(byteArr);
        final ByteArrayDecryptorHelper decryptor = new ByteArrayDecryptorHelper(context, isHardwareBased);
        return decryptor.getDecryptedBytes(parser.getEncBytes(), parser.getKeyBytes());
    }

    /**
     * Generate decrypted data from an encrypted byte array that is read from the passed in file
     * path. The decrypted data is passed out in a byte array.
     * An encrypted file is a specially formatted file which contains a 6 byte version block,
     * the 16 byte key generated for the file and then the encrypted bytes.
     *
     * @param filePath the file path of the file to be read from.
     * @return the decrypted data bytes
     * @throws SecurityException if the license has expired, if the file is invalid or not
     *                           migrated, or if the provided file is too large.
     */
    public byte[] getDecryptedData(String filePath) throws SecurityException {
        licenseValidator.validate();
        // The version block is checked before the full read, so an unmigrated file is rejected
        // without loading up to 10 MB into memory.
        contentValidator.validate(filePath);
        final long startTime = System.currentTimeMillis();
        final ByteParser parser = new ByteParser(reader.readBytesFromFile(filePath));
        final long endTime = System.currentTimeMillis();
        Log.i("READ_FILE-->", "" + (endTime - startTime));
        final ByteArrayDecryptorHelper decryptor = new ByteArrayDecryptorHelper(context, isHardwareBased);
        return decryptor.getDecryptedBytes(parser.getEncBytes(), parser.getKeyBytes());
    }

    /**
     * Splits the buffer into bytes 0-5 (version block, skipped), bytes 6-21 (key) and byte 22
     * onward (cipher text). A 1000-byte input gives 978 cipher bytes. Input shorter than 22 bytes
     * gives a negative array size and throws.
     */
    private static class ByteParser {
        private final byte[] keyBytes = new byte[16];
        private final byte[] encBytes;

        public ByteParser(byte[] byteArrData) {
            encBytes = new byte[byteArrData.length - 16 - 6];
            System.arraycopy(byteArrData, 6, this.keyBytes, 0, this.keyBytes.length);
            System.arraycopy(
                    byteArrData, this.keyBytes.length + 6, this.encBytes, 0, this.encBytes.length);
        }

        public byte[] getKeyBytes() {
            return this.keyBytes;
        }

        public byte[] getEncBytes() {
            return encBytes;
        }
    }
}
