/*
 * Asks a secure element's SAM to unlock over the Open Mobile API and reports whether it answered
 * with the success status. The constructor obtains the SEService once. Each unlockSAMKey call
 * opens its own session and logical channel through SAMCipherHelper, sends the unlock header with
 * the caller's data, and compares the encoded reply with "9000". On every exit, whether it returns
 * true, returns false or throws, the channel is closed if one was opened and the session is passed
 * to closeSAMSession.
 */
package com.soldevia.security.sam.cipher;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.SAMException;
import com.soldevia.security.sam.cipher.helper.provider.HeaderProvider;
import com.soldevia.security.services.impl.SCService;
import com.soldevia.security.util.SecurityUtility;

import java.io.IOException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

public class UnlockSAMKey {

    private static final String SAM_TAG = "InstallSAMKeyTag";

    private SEService seService = null;
    private static final String SUCCESS_SAM_RESPONSE = "9000";

    /**
     * SCService.initService returns the Open Mobile API SEService that every unlock call opens its
     * session from.
     */
    public UnlockSAMKey(Context context) {
        seService = SCService.initService(context);
    }

    /**
     * @param inputToUnlock data sent to the SAM in the unlock request.
     * @return true if the SAM answered with the success status, false in all other cases.
     */
    public boolean unlockSAMKey(byte[] inputToUnlock) throws SAMException {
        Channel channel = null;
        Session session = null;
        boolean response;
        try {
            try {
                session = SAMCipherHelper.openSAMSession(seService);
                channel = session.openLogicalChannel(SAMCipherHelper.getChannelAddress());

                byte[] samReq = SAMCipherHelper.buildSAMRequest(inputToUnlock,
                        HeaderProvider.getUnlockHeader());
                byte[] samResp = channel.transmit(samReq);
                String status = SecurityUtility.encodeBase16(samResp);
                // Success requires the encoded reply to equal "9000" in full. Because the constant
                // is on the left, a null status gives false rather than an exception.
                response = SUCCESS_SAM_RESPONSE.equals(status);
            } catch (IOException exp) {
                Log.e(SAM_TAG, exp.getMessage(), exp);
                throw new SAMException("Not able to decrypt challenge in SAM.", exp);
            }
        } catch (Throwable e) {
            if (channel != null) {
                channel.close();
            }
            SAMCipherHelper.closeSAMSession(session);
            throw e;
        }
        if (!response) {
            if (channel != null) {
                channel.close();
            }
            SAMCipherHelper.closeSAMSession(session);
            return false;
        } else {
            if (channel != null) {
                channel.close();
            }
            SAMCipherHelper.closeSAMSession(session);
            return true;
        }
    }
}
