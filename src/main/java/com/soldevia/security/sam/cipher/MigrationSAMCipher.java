package com.soldevia.security.sam.cipher;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.db.helper.ServerDateHelper;
import com.soldevia.security.exceptions.SAMException;
import com.soldevia.security.sam.cipher.helper.provider.HeaderProvider;
import com.soldevia.security.services.impl.SCService;
import com.soldevia.security.util.SecurityUtility;

import java.io.IOException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.SEService;

/**
 * This class initialized SAM and migrate the key in SAM.
 */

public class MigrationSAMCipher {

    private static final String MIGRATION_SAM_TAG = "MigrationSAMCipherTag";
    private SEService seService = null;
    private byte[] headerBytes = null;
    private static final String SUCCESS_SAM_RESPONSE = "9000";
    /**
     * Sixteen-byte payload for the purge request, so its length byte is 16 plus the access code
     * length.
     */
    private static final byte[] BLANK_BYTES = new byte[16];

    /**
     * Constructor which takes context as parameter.
     *
     * @param context             required to initialized service.
     * @param encRetailerKey
     * @param initialMigration
     * @throws SAMException
     * @throws com.soldevia.security.exceptions.SecurityException
     */
    public MigrationSAMCipher(Context context, byte[] encRetailerKey, boolean initialMigration) throws SAMException, com.soldevia.security.exceptions.SecurityException {
        this.seService = SCService.initService(context);
        // Read before initMigration because the date goes into its request.
        byte[] serverDate = ServerDateHelper.getServerDateFromDb(context);
        // initMigration runs only when initialMigration is false; if it throws, no instance is
        // created.
        if (!initialMigration)
            initMigration(encRetailerKey, context, serverDate);
        // Fetched once and reused by every migrateKey call.
        headerBytes = HeaderProvider.getMigrationHeader();
    }

    /**
     * checks SAM for migration key.
     *
     * @param encRetailerKey encrypted secret received from server for migration.
     * @param context        required for access current parameter.
     * @throws SAMException
     */
    private void initMigration(byte[] encRetailerKey, Context context, byte[] serverDate) throws SAMException, com.soldevia.security.exceptions.SecurityException {
        try {
            Channel channel = SAMCipherHelper.openSAMLogicalChannel(seService, SAMCipherHelper.getChannelAddress());
            // The body carries the key, app id, random bytes, server date and access code.
            byte[] samReq = SAMCipherHelper.buildSAMRequestWithAppIdAndRN(encRetailerKey, HeaderProvider.getInitMigrationHeader(), context, serverDate);
            byte[] samResp = channel.transmit(samReq);
            String status = SecurityUtility.encodeBase16(samResp);
            // Unlike parseSAMResponse, any reply other than a bare success status, including one
            // with data, is rejected.
            if (!SUCCESS_SAM_RESPONSE.equals(status)) {
                throw new SAMException("Unable to initialized.");
            }
        } catch (IOException exp) {
            Log.e(MIGRATION_SAM_TAG, exp.getMessage(), exp);
            throw new SAMException("Not able to initilize migration.", exp);
        }
    }

    /**
     * Puts the key in SAM and after putting returns encrypted key for key validation.
     *
     * @param keyData data which is to be encrypted, in this case it is key.
     * @return encrypted key.
     * @throws SAMException
     */
    public byte[] migrateKey(byte[] keyData) throws SAMException {
        // migrateKey and purgeMigrationKey lock the same interned string, so they never run at
        // once.
        synchronized (MIGRATION_SAM_TAG) {
            try {
                Channel channel = SAMCipherHelper.openSAMLogicalChannel(seService, SAMCipherHelper.getChannelAddress());
                byte[] samReq = SAMCipherHelper.buildSAMRequest(keyData, headerBytes);
                long startTime = System.currentTimeMillis();
                byte[] samResp = channel.transmit(samReq);
                long endTime = System.currentTimeMillis();
                Log.i(MIGRATION_SAM_TAG, "_response-->" + (endTime - startTime));
                return SAMCipherHelper.parseSAMResponse(samResp);
            } catch (IOException exp) {
                Log.e(MIGRATION_SAM_TAG, exp.getMessage(), exp);
                throw new SAMException("Not able to migrate key.", exp);
            }
        }
    }

    /**
     * purge the migrated key from SAM.
     *
     * @throws SAMException
     */
    public void purgeMigrationKey() throws SAMException {
        synchronized (MIGRATION_SAM_TAG) {
            try {
                Channel channel = SAMCipherHelper.openSAMLogicalChannel(seService, SAMCipherHelper.getChannelAddress());
                byte[] samReq = SAMCipherHelper.buildSAMRequest(BLANK_BYTES, HeaderProvider.getPurgeMigrationHeader());
                byte[] samResp = channel.transmit(samReq);
                // The parsed result is discarded; the call is kept so lock, class-not-supported
                // and unknown statuses still throw.
                SAMCipherHelper.parseSAMResponse(samResp);
            } catch (IOException exp) {
                Log.e(MIGRATION_SAM_TAG, exp.getMessage(), exp);
                throw new SAMException("error purging migrate key.", exp);
            }
        }
    }
}
