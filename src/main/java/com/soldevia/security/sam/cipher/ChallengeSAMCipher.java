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
 * This class provides encryption functionality on secretValue in Secured Access Module.
 */

public class ChallengeSAMCipher {

    private static final String SAM_TAG = "ChallengeSAMCipher";
    private SEService seService = null;

    /**
     * Constructor which takes context as parameter.
     *
     * @param context required to initialized service.
     */
    public ChallengeSAMCipher(Context context) {
        seService = SCService.initService(context);
    }

    /**
     * This method encrypt plain data in SAM and returns the encrypted data.
     *
     * @param plainData Actual secretValue which is have to be encrypted.
     * @return encrypted data.
     * @throws SAMException
     */
    public byte[] encryptChallengeInSAM(byte[] plainData) throws SAMException {
        // Locks on a string literal, which is interned, so all instances share one lock.
        // Decryption below runs without it.
        synchronized (SAM_TAG) {
            try {
                // This is SAMCipherHelper's shared channel, reused while open and left open after
                // the call.
                Channel channel = SAMCipherHelper.openSAMLogicalChannel(seService, SAMCipherHelper.getChannelAddress());
                byte[] samReq = SAMCipherHelper.buildSAMRequest(plainData, HeaderProvider.getChalEncryptHeader());
                byte[] samResp = channel.transmit(samReq);
                // A bare lock, class-not-supported or unknown status raises an unchecked exception
                // here; otherwise the two status bytes are stripped.
                return SAMCipherHelper.parseSAMResponse(samResp);

            } catch (IOException exp) {
                Log.e(SAM_TAG, exp.getMessage(), exp);
                throw new SAMException("Not able to encrypt challenge in SAM.", exp);
            }
        }
    }

    /**
     * This method decrypt encrypted secretValue in SAM and returns the decrypted secretValue.
     *
     * @param encData Encrypted secretValue.
     * @return decrypted secretValue.
     * @throws SAMException
     */
    public byte[] decryptChallengeInSAM(byte[] encData)
            throws SAMException {
        // Same exchange as encryption, differing only in the header; a failing transmit becomes a
        // SAMException.
        try {
            Channel channel = SAMCipherHelper.openSAMLogicalChannel(seService, SAMCipherHelper.getChannelAddress());
            byte[] samReq = SAMCipherHelper.buildSAMRequest(encData, HeaderProvider.getChalDecryptHeader());
            byte[] samResp = channel.transmit(samReq);
            return SAMCipherHelper.parseSAMResponse(samResp);

        } catch (IOException exp) {
            Log.e(SAM_TAG, exp.getMessage(), exp);
            throw new SAMException("Not able to decrypt challenge in SAM.", exp);
        }
    }
}
