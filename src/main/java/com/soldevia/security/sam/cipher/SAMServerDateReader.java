/*
 * Sends the server-date request to the SAM over the shared logical channel kept by
 * SAMCipherHelper, with a 16-byte zero payload. Returns the reply with its trailing two status
 * bytes removed.
 */
package com.soldevia.security.sam.cipher;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.SAMException;
import com.soldevia.security.sam.cipher.helper.provider.HeaderProvider;
import com.soldevia.security.services.impl.SCService;

import java.io.IOException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.SEService;

public class SAMServerDateReader {

    private static final String SAM_TAG = "SDCipher";
    private SEService seService = null;

    public SAMServerDateReader(Context context) {
        seService = (SEService) SCService.initService(context);
    }

    public byte[] readServerDateFromSAM() throws SAMException, com.soldevia.security.exceptions.SecurityException {
        try {
            long startTime = System.currentTimeMillis();
            // The channel is reused across callers and is not closed here.
            Channel channel = SAMCipherHelper.openSAMLogicalChannel(seService, SAMCipherHelper.getChannelAddress());
            byte[] samReq = SAMCipherHelper.buildSAMRequest(new byte[16], HeaderProvider.getServerDateHeader());
            byte[] samResp = channel.transmit(samReq);
            long endTime = System.currentTimeMillis();
            // The logged time in milliseconds includes both opening the channel and the transmit.
            Log.i("SERVER_DATE_TIME--->", (endTime - startTime) + "");
            // Two-byte lock, CLA or unknown statuses throw unchecked exceptions, which the
            // IOException catch does not wrap.
            return SAMCipherHelper.parseSAMResponse(samResp);
        } catch (IOException exp) {
            Log.e(SAM_TAG, exp.getMessage(), exp);
            throw new SAMException("Not able to get Server Date.", exp);
        }
    }
}
