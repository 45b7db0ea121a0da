package com.soldevia.security.sam.cipher;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.SAMException;
import com.soldevia.security.samaccess.validate.impl.ValidateCodeProviderImpl;
import com.soldevia.security.samaccess.validate.spi.ValidateCodeProvider;

import java.io.IOException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

/**
 * The SAMCipher class provides encryption functionality. This class contains decryption
 * method which decrypts the given encrypted secretValue and returns the plain secretValue.
 * This class needed context and SEService instances.
 */
public class SAMCipher {

    /**
     * Only the first reader returned by the service is ever used.
     */
    private static final int CARD_INDEX = 0x00;
    private static final byte[] CHANNEL_ADDRESS = {(byte) 0xd2, 0x76, 0x00, 0x01, 0x18, 0x00, 0x02, (byte) 0xFF, 0x49, 0x50, 0x25, (byte) 0x89, (byte) 0xC0, 0x01, (byte) 0x9B,
            0x01};
    private static final byte[] ENCRYPT_APDU_HEADER = {(byte) 0x90, 0x30, 0x00, 0x00};
    private static final byte[] DECRYPT_APDU_HEADER = {(byte) 0x90, 0x40, 0x00, 0x00};
    private static final String SAM_TAG = "SAMCipher";
    private Context context;
    private SEService seService = null;
    private ValidateCodeProvider accessProvider = null;

    /**
     * Constructor which takes context and SEService as parameter.
     *
     * @param context    required to get open SAM session.
     * @param seService required to get open SAM session.
     */
    public SAMCipher(Context context, SEService seService) {
        // The service is taken as given; a null service fails on first use with a SAMException.
        this.context = context;
        this.seService = seService;
        accessProvider = new ValidateCodeProviderImpl();
    }

    /**
     * Opens the SAM session.
     *
     * @return Session.
     * @throws SAMException
     */
    private Session openSAMSession(Context context) throws SAMException {
        if (seService == null) {
            throw new SAMException("SAM is not initialized.");
        }

        // Readers are queried on every session open; nothing is cached here, unlike
        // SAMCipherHelper.
        Reader[] readers = seService.getReaders();
        if (readers.length < 1) {
            throw new SAMException("No Readers found.");
        }
        Session session = null;
        try {
            session = readers[CARD_INDEX].openSession();
        } catch (IOException exp) {
            Log.e(SAM_TAG, exp.getMessage(), exp);
            throw new SAMException(exp.getMessage());
        }
        return session;
    }

    /**
     * Closes the SAM session.
     *
     * @param session
     */
    private void closeSAMSession(Session session) {
        if (session != null) {
            session.close();
        }

    }

    /**
     * This method decrypt encrypted data in SAM and returns the plain data.
     *
     * @param encData Actual enc data which is have to be decrypted.
     * @return decrypted data.
     * @throws SAMException
     */
    public byte[] decryptInSAM(byte[] encData) throws SAMException {
        // Locks an interned string shared by all instances; encryptInSAM does not take it.
        synchronized (SAM_TAG) {
            Channel channel = null;
            Session session = null;
            try {
                // Each call opens a fresh session and channel and closes both in finally, even on
                // failure.
                session = openSAMSession(context);
                channel = session.openLogicalChannel(CHANNEL_ADDRESS);
                byte[] samReq = buildSAMRequest(encData, DECRYPT_APDU_HEADER);
                byte[] samResp = channel.transmit(samReq);
                return parseSAMResponse(samResp);
            } catch (IOException exp) {
                Log.e(SAM_TAG, exp.getMessage(), exp);
                throw new SAMException("Not able to decrypt content in SAM.", exp);
            } finally {
                if (channel != null) {
                    channel.close();
                }
                closeSAMSession(session);
            }
        }
    }

    /**
     * This method encrypt plain data in SAM and returns the encrypted data.
     *
     * @param plainData Actual secretValue which is have to be encrypted.
     * @return encrypted data.
     * @throws SAMException
     */
    public byte[] encryptInSAM(byte[] plainData) throws SAMException {
        Channel channel = null;
        Session session = null;
        try {
            session = openSAMSession(context);
            channel = session.openLogicalChannel(CHANNEL_ADDRESS);
            byte[] samReq = buildSAMRequest(plainData, ENCRYPT_APDU_HEADER);
            byte[] samResp = channel.transmit(samReq);
            return parseSAMResponse(samResp);
        } catch (IOException exp) {
            Log.e(SAM_TAG, exp.getMessage(), exp);
            throw new SAMException("Not able to encrypt content in SAM.", exp);
        } finally {
            if (channel != null) {
                channel.close();
            }
            closeSAMSession(session);
        }
    }

    /**
     * adds the header in secretValue and returns the SAM remote request.
     *
     * @param data   secretValue which is to be request in SAM.
     * @param header the header added in secretValue.
     * @return data header appended.
     */
    private byte[] buildSAMRequest(byte[] data, byte[] header) {
        // Layout: header, one length byte, data, access code. For a 4-byte header, 16-byte data
        // and 8-byte access code the request is 29 bytes and the length byte is 24.
        byte[] accessCodeBytes = accessProvider.getRequestAccessCode();
        byte[] reqData = new byte[header.length + data.length + accessCodeBytes.length + 1];
        System.arraycopy(header, 0, reqData, 0, header.length);
        byte encDataLen = (byte) data.length;
        // The length byte counts data plus access code and keeps only the low 8 bits, so bodies
        // above 255 bytes wrap.
        reqData[header.length] = (byte) (encDataLen + accessCodeBytes.length);
        System.arraycopy(data, 0, reqData, header.length + 1, data.length);
        System.arraycopy(accessCodeBytes, 0, reqData, data.length + header.length + 1, accessCodeBytes.length);
        return reqData;
    }

    /**
     * strips the two status bytes from the SAM response.
     *
     * @param response response received from sam.
     * @return sam response.
     */
    private byte[] parseSAMResponse(byte[] response) throws SAMException {
        // Any status other than 9000 (success), or a reply shorter than two bytes, is refused.
        if (response.length < 2 || response[response.length - 2] != (byte) 0x90 || response[response.length - 1] != 0x00) {
            throw new SAMException("Unknown SAM response.");
        }
        byte[] parsedRes = new byte[response.length - 2];
        System.arraycopy(response, 0, parsedRes, 0, parsedRes.length);
        return parsedRes;
    }
}
