package com.soldevia.security.sam.cipher;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.CLANotSupportedException;
import com.soldevia.security.exceptions.SAMException;
import com.soldevia.security.exceptions.SAMLockedException;
import com.soldevia.security.exceptions.UnknownSAMResponseException;
import com.soldevia.security.keyderivations.DerivedKeys;
import com.soldevia.security.keyderivations.RandomNumberGenerator;
import com.soldevia.security.samaccess.validate.impl.ValidateCodeProviderImpl;
import com.soldevia.security.samaccess.validate.spi.ValidateCodeProvider;
import com.soldevia.security.util.SecurityUtility;

import java.io.IOException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

/**
 * This class provides utility method for SAM cipher.
 */
public class SAMCipherHelper {
    private static final byte[] CHANNEL_ADDRESS = {(byte) 0xd2, 0x76, 0x00, 0x01, 0x18, 0x00, 0x02, (byte) 0xFF, 0x49, 0x50, 0x25, (byte) 0x89, (byte) 0xC0, 0x01, (byte) 0x9B,
            0x01};
    private static final ValidateCodeProvider accessProvider = new ValidateCodeProviderImpl();
    /**
     * Fetched once at class load and used by buildSAMRequest; buildSAMRequestWithAppIdAndRN asks
     * the provider afresh on each call.
     */
    private static final byte[] accessCodeBytes = new ValidateCodeProviderImpl().getRequestAccessCode();
    private static final String SAM_HELPER_TAG = "CHelperTag";
    private static final String LOCK_RESPONSE = "6A81";
    private static final String CLA_NOT_SUPPORTED_RESPONSE = "6E00";
    private static final String UNKNOWN_RESPONSE = "6F00";
    private static final int CARD_INDEX = 0x00;
    /**
     * Process-wide caches shared by every cipher class; closeSAMSession clears reader and
     * closeSAMLogicalChannel clears channel.
     */
    private static Reader reader = null;

    private static Channel channel = null;

    /**
     * gets open SAM session.
     *
     * @param seService param required for open session.
     * @return SAM session.
     * @throws SAMException if open session functionality fails.
     */
    public static Session openSAMSession(SEService seService) throws SAMException {
        if (seService == null) {
            throw new SAMException("Unable to initialized Security.");
        }
        // The reader is looked up once and reused until closeSAMSession resets it.
        if (reader == null) {
            Reader[] readers = seService.getReaders();
            if (readers.length < 1) {
                throw new SAMException("Readers does not found.");
            }
            reader = readers[CARD_INDEX];
        }
        Session session = null;
        try {
            session = reader.openSession();
        } catch (IOException exp) {
            Log.e(SAM_HELPER_TAG, exp.getMessage(), exp);
            throw new SAMException(exp.getMessage());
        }
        return session;
    }

    /**
     * Opens and returns SAM logical channel.
     *
     * @param seService param required to open SAM channel.
     * @param aid       param required to open SAM channel.
     * @return logical channel.
     * @throws SAMException if SAM channel open functionality fails.
     */
    public static Channel openSAMLogicalChannel(SEService seService, byte[] aid) throws SAMException {
        // Reuses the cached channel while open. The aid is used only when a new channel is opened,
        // so a different aid on a later call has no effect while one is open.
        if (channel == null || channel.isClosed()) {
            Session session = openSAMSession(seService);
            try {
                channel = session.openLogicalChannel(aid);
            } catch (IOException exp) {
                Log.e(SAM_HELPER_TAG, exp.getMessage(), exp);
                throw new SAMException(exp.getMessage());
            } finally {
                // A session whose channel did not open is closed again.
                if (channel == null || channel.getSession() != session) {
                    session.close();
                }
            }
        }

        return channel;
    }

    /**
     * closes open SAM logical channel.
     */
    public static void closeSAMLogicalChannel() {
        if (channel == null || (channel != null && channel.isClosed()))
            return;

        // The session is closed before the channel, and the cache is cleared so the next open
        // starts fresh.
        SAMCipherHelper.closeSAMSession(channel.getSession());
        channel.close();
        channel = null;
    }

    /**
     * Closes open SAM session.
     *
     * @param session param required to close SAM session.
     */
    public static void closeSAMSession(Session session) {
        if (session != null) {
            Reader sesReader = session.getReader();
            if (sesReader != null) {
                // Closes every session on the session's reader and on the cached reader, not just
                // the given one, then forgets the cached reader.
                sesReader.closeSessions();
            }
            if (reader != null) {
                reader.closeSessions();
                reader = null;
            }
            session.close();
        }
    }

    /**
     * gets SAM channel address.
     *
     * @return channel address.
     */
    public static byte[] getChannelAddress() {
        return CHANNEL_ADDRESS;
    }

    /**
     * adds the header in secretValue and returns the SAM remote request.
     *
     * @param data   secretValue which is to be request in SAM.
     * @param header the header added in secretValue.
     * @return data header appended.
     */
    public static byte[] buildSAMRequest(byte[] data, byte[] header) {
        // Same layout as a plain request: header, length byte, data, cached access code; the
        // length byte wraps above 255.
        byte[] reqData = new byte[header.length + data.length + accessCodeBytes.length + 1];
        System.arraycopy(header, 0, reqData, 0, header.length);
        byte encDataLen = (byte) data.length;
        reqData[header.length] = (byte) (encDataLen + accessCodeBytes.length);
        System.arraycopy(data, 0, reqData, header.length + 1, data.length);
        System.arraycopy(accessCodeBytes, 0, reqData, data.length + header.length + 1, accessCodeBytes.length);
        return reqData;
    }

    /**
     * checks the SAM response and throws exception accordingly.
     *
     * @param response response received from sam.
     * @return sam response.
     */
    public static byte[] parseSAMResponse(byte[] response) {
        // Only a response of exactly two bytes is checked against the known error statuses,
        // ignoring case; any other two-byte status, success included, yields an empty array.
        if (response.length == 2) {
            if (LOCK_RESPONSE.equalsIgnoreCase(SecurityUtility.encodeBase16(response))) {
                throw new SAMLockedException("SAM is Locked.");
            } else if (CLA_NOT_SUPPORTED_RESPONSE.equalsIgnoreCase(SecurityUtility.encodeBase16(response))) {
                throw new CLANotSupportedException("Channel is closed.");
            } else if (UNKNOWN_RESPONSE.equalsIgnoreCase(SecurityUtility.encodeBase16(response))) {
                throw new UnknownSAMResponseException("Unknown SAM response.");
            }
        }
        // Longer responses lose their last two bytes unchecked; fewer than two bytes throws
        // NegativeArraySizeException.
        byte[] parsedRes = new byte[response.length - 2];
        System.arraycopy(response, 0, parsedRes, 0, parsedRes.length);
        return parsedRes;
    }

    public static byte[] buildSAMRequestWithAppIdAndRN(byte[] encKey, byte[] header, Context context, byte[] date) throws com.soldevia.security.exceptions.SecurityException {
        byte[] appId = DerivedKeys.getAppUniqueID(context);
        byte[] randomBytes = RandomNumberGenerator.checkForRandomNumber(context);
        byte[] accessCodeBytes = accessProvider.getRequestAccessCode();

        // Layout: header, length byte, encKey, appId, random bytes, date, access code. With a
        // 4-byte header, 16-byte key and app id, and 8 bytes each of random, date and access code,
        // the size is 61 and the length byte 56.
        int byteArrSize = header.length + encKey.length + accessCodeBytes.length + appId.length + randomBytes.length + date.length + 1;
        byte[] reqData = new byte[byteArrSize];
        System.arraycopy(header, 0, reqData, 0, header.length);

        // Counts every byte after the length byte, truncated to 8 bits.
        reqData[header.length] = (byte) (byteArrSize - (header.length + 1));
        System.arraycopy(encKey, 0, reqData, header.length + 1, encKey.length);
        System.arraycopy(appId, 0, reqData, header.length + encKey.length + 1, appId.length);
        System.arraycopy(randomBytes, 0, reqData, header.length + encKey.length + appId.length + 1, randomBytes.length);
        System.arraycopy(date, 0, reqData, header.length + encKey.length + appId.length + randomBytes.length + 1, date.length);
        System.arraycopy(accessCodeBytes, 0, reqData, header.length + encKey.length + appId.length + randomBytes.length + date.length + 1, accessCodeBytes.length);

        return reqData;
    }
}
