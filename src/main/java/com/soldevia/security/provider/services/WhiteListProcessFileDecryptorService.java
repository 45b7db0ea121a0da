package com.soldevia.security.provider.services;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.cipher.impl.ByteArrayDecryptorHelper;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.services.impl.ServiceConstants;
import com.soldevia.security.util.SecurityUtility;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Provides service method to decrypt the list of whitelisted processes stored in the
 * app's private file.
 */
public class WhiteListProcessFileDecryptorService {
    private static final String WHITE_LIST_SERVICE_TAG = "WhiteListServiceTag";
    private boolean isHardwareBased;
    private Context context;

    /**
     * Constructor which initializes the context and the cipher used to do the decryption.
     * @param context the context
     * @param isHardwareBased decides whether a harware based cipher should be used.
     */
    public WhiteListProcessFileDecryptorService(Context context, boolean isHardwareBased) {
        this.context = context;
        this.isHardwareBased = isHardwareBased;
    }

    /**
     * Reads the specially formatted file of whitelisted processes (16 byte key followed by
     * the encrypted bytes) and returns the decrypted data.
     * @return returns a decrypted byte array of the whitelisted processes.
     * @throws SecurityException the exception recieved
     */
    public byte[] getDecryptedData() throws SecurityException {
        // No license or version check is done here. The file is decrypted as soon as it is read.
        final ByteParser parser = new ByteParser(getBytesFromFile());
        final ByteArrayDecryptorHelper decryptor =
                new ByteArrayDecryptorHelper(context, isHardwareBased);
        return decryptor.getDecryptedBytes(parser.getEncBytes(), parser.getKeyBytes());
    }

    private byte[] getBytesFromFile() throws SecurityException {
        FileInputStream inputStream = null;
        byte[] byteArr = null;
        try {
            // Reads processesList.txt from the app's private files directory. A missing file
            // raises FileNotFoundException, which is rethrown as SecurityException.
            inputStream = context.openFileInput(ServiceConstants.WHITE_LIST_FILE_NAME);
            // available() is taken as the whole file size, and unlike FileReader there is no size
            // limit.
            byteArr = new byte[inputStream.available()];
            inputStream.read(byteArr, 0, byteArr.length);

        } catch (IOException e) {
            Log.e(WHITE_LIST_SERVICE_TAG, e.getMessage());
            throw new SecurityException(e.getMessage());
        } finally {
            SecurityUtility.closeInputStream(inputStream);
        }
        return byteArr;
    }

    /**
     * This layout differs from ByteArrayDecryptorService: there is no version block, the key is
     * bytes 0-15 and the cipher text starts at byte 16. A 100-byte file gives 84 cipher bytes, and
     * a file under 16 bytes fails with a negative array size.
     */
    private static class ByteParser {
        private final byte[] keyBytes = new byte[16];
        private final byte[] encBytes;

        public ByteParser(byte[] byteArrData) {
            encBytes = new byte[byteArrData.length - 16];
            System.arraycopy(byteArrData, 0, this.keyBytes, 0, this.keyBytes.length);
            System.arraycopy(
                    byteArrData, this.keyBytes.length, this.encBytes, 0, this.encBytes.length);
        }

        public byte[] getKeyBytes() {
            return this.keyBytes;
        }

        public byte[] getEncBytes() {
            return encBytes;
        }
    }
}
