package com.soldevia.security.sam.cipher;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.SAMException;
import com.soldevia.security.sam.cipher.helper.provider.HeaderProvider;
import com.soldevia.security.services.impl.SCService;

import java.io.IOException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.SEService;

/**
 * This class provides decryption functionality. This class contains decryption
 * method which decrypts the given encrypted secretValue and returns the plain secretValue.
 * This class needed context and SEService instances.
 */
public class ContentSAMCipher {

    private static final String SAM_TAG = "CSCipher";
    private Context context = null;
    private SEService seService = null;
    private byte[] currentDate = null;
    /**
     * Constructor which takes context as parameter.
     *
     * @param context
     * @param currentDate
     */
    public ContentSAMCipher(Context context, byte[] currentDate) {
        this.context = context;
        this.seService = SCService.initService(context);
        // The date array is kept as given and placed into every request built by decryptKey.
        this.currentDate = currentDate;
    }

    /**
     * This method decrypt data in SAM and returns the plain data.
     *
     * @param keyData Actual data which is have to be decrypted.
     * @return decrypted data.
     * @throws SAMException
     */
    public byte[] decryptKey(byte[] keyData) throws SAMException, com.soldevia.security.exceptions.SecurityException {
        try {
            Channel channel = SAMCipherHelper.openSAMLogicalChannel(seService, SAMCipherHelper.getChannelAddress());
            // Unlike the plain requests, this body carries keyData, the app id, the random bytes
            // and the date before the access code.
            byte[] samReq = SAMCipherHelper.buildSAMRequestWithAppIdAndRN(keyData, HeaderProvider.getContentHeader(), context, currentDate);
            long startTime = System.currentTimeMillis();
            byte[] samResp = channel.transmit(samReq);
            long endTime = System.currentTimeMillis();
            // Logs only the transmit round trip in milliseconds, not the channel setup.
            Log.i("KEY_DECRYPTION_KEY--->", (endTime - startTime) + "");

            // Status-only lock, class-not-supported or unknown responses throw unchecked
            // exceptions from here.
            return SAMCipherHelper.parseSAMResponse(samResp);

        } catch (IOException exp) {
            Log.e(SAM_TAG, exp.getMessage(), exp);
            throw new SAMException("Not able to decrypt in Security.", exp);
        }
    }
}
