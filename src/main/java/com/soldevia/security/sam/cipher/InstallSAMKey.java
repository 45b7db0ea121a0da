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

/**
 * This class installs initial key in SAM.
 */
public class InstallSAMKey {

    private static final String SAM_TAG = "InstallSAMKeyTag";
    private SEService seService = null;
    private static final String SUCCESS_SAM_RESPONSE = "9000";

    /**
     * Constructor which takes context as parameter.
     *
     * @param context required to initialized service.
     */
    public InstallSAMKey(Context context) {
        seService = SCService.initService(context);
    }

    /**
     * This method install initial key in SAM.
     *
     * @param keyData The initial key bytes.
     * @return true if key installation is successful, false otherwise.
     * @throws SAMException
     */
    public boolean initialKeyInSAM(byte[] keyData) throws SAMException {
        Channel channel = null;
        Session session = null;
        try {
            // Uses its own session and channel rather than the shared helper channel, and closes
            // both in finally.
            session = SAMCipherHelper.openSAMSession(seService);
            channel = session.openLogicalChannel(SAMCipherHelper.getChannelAddress());
            byte[] samReq = SAMCipherHelper.buildSAMRequest(keyData, HeaderProvider.getInstallHeader());

            byte[] samResp = channel.transmit(samReq);
            String status = SecurityUtility.encodeBase16(samResp);
            // The whole response is compared as hex, so only a bare status equal to
            // SUCCESS_SAM_RESPONSE counts as success; a response carrying data returns false.
            if (!SUCCESS_SAM_RESPONSE.equals(status))
                return false;

            return true;
        } catch (IOException exp) {
            Log.e(SAM_TAG, exp.getMessage(), exp);
            throw new SAMException("Not able to decrypt challenge in SAM.", exp);
        } finally {
            if (channel != null) {
                channel.close();
            }
            // This also clears the helper's cached reader, so the next helper call looks up
            // readers again.
            SAMCipherHelper.closeSAMSession(session);
        }
    }
}
