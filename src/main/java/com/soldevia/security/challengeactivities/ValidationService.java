/*
 * Runs a device challenge-response handshake against a SOAP server and, on success, stores the
 * retailer key and server date in the local database. validate drives the sequence in a fixed
 * order. It makes sure the software key file is valid, enrolling through InitSWHandler if not, and
 * purges earlier stored codes. It then sends the authentication request and the identification
 * request, which carries the encrypted server challenge and a fresh client code, checks the
 * server's encrypted reply against that code, and requests the retailer key. The cipher chosen in
 * the constructor does all challenge encryption and decryption, every step writes audit records
 * through one static handler, and retrieveSWFileKey runs the enrolment part alone.
 */
package com.soldevia.security.challengeactivities;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.cipher.impl.ChallengeSAMCipherProviderImpl;
import com.soldevia.security.cipher.impl.ChallengeSWCipherProviderImpl;
import com.soldevia.security.cipher.spi.ChallengeCipherProvider;
import com.soldevia.security.db.dao.Audit;
import com.soldevia.security.db.dao.RetailerKeys;
import com.soldevia.security.db.dbhandler.AuditHandler;
import com.soldevia.security.db.dbhandler.DataBaseHandler;
import com.soldevia.security.db.dbhandler.RetailerKeyHandler;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.keyderivations.DerivedKeys;
import com.soldevia.security.sw.cipher.helper.SWKeyCipher;
import com.soldevia.security.sw.cipher.keyhandler.SWFileHandler;
import com.soldevia.security.sw.cipher.keyhandler.SWFileKeyHandler;
import com.soldevia.security.util.SecurityUtility;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * ValidationService is used to perform the challenge response validation of the
 * device.
 */
public class ValidationService {

    /** The Constant TAG. */
    private static final String TAG = "ValidationService";

    /** The Constant METHOD_NAME_IDENTIFICATION. */
    private static final String METHOD_NAME_IDENTIFICATION = "IdentificationRequest";

    /** The Constant METHOD_NAME_AUTHENTICATION. */
    private static final String METHOD_NAME_AUTHENTICATION = "AuthenticationRequest";

    /** The Constant METHOD_NAME_RETAILERKEY. */
    private static final String METHOD_NAME_RETAILERKEY = "RetailerKeyRequest";

    /** The Constant NAMESPACE. */
    private static final String NAMESPACE = "http://ws.server.velvinor.java.com/schemas/velvinor";

    /** The Constant SOAP_ACTION_IDENTIFICATION. */
    private static final String SOAP_ACTION_IDENTIFICATION = "http://ws.server.velvinor.java.com/schemas/velvinor/IdentificationRequest";

    /** The Constant SOAP_ACTION_AUTHENTICATION. */
    private static final String SOAP_ACTION_AUTHENTICATION = "http://ws.server.velvinor.java.com/schemas/velvinor/AuthenticationRequest";

    /** The Constant SOAP_ACTION_RETAILERKEY. */
    private static final String SOAP_ACTION_RETAILERKEY = "http://ws.server.velvinor.java.com/schemas/velvinor/RetailerKeyRequest";

    /** The server url. */
    private String serverUrl;

    /** The context. */
    private Context context = null;

    /** The challenge cipher. */
    private ChallengeCipherProvider challengeCipher;

    /** The audit handler. */
    private static AuditHandler auditHandler = null;

    /** The Constant SERVER_CHALLENGE_CODE. */
    private static final String SERVER_CHALLENGE_CODE = "serverChallengeCode";

    /** The Constant DEVICE_ID. */
    private static final String DEVICE_ID = "deviceId";

    /** The Constant IMEI_NUMBER. */
    private static final String IMEI_NUMBER = "IMEINumber";

    /** The Constant CLIENT_CHALLENGE_CODE. */
    private static final String CLIENT_CHALLENGE_CODE = "clientChallengeCode";

    /**
     * Instantiates a new validation service.
     * 
     * @param context
     *            the context
     * @param serverUrl
     *            the server url
     * @param isHardwareBased
     *            the is hardware based
     */
    public ValidationService(final Context context, final String serverUrl, final boolean isHardwareBased) {
        this.context = context;
        // The flag picks the cipher provider once; the same provider encrypts the server challenge
        // and decrypts the client challenge for every later call on this instance.
        if (isHardwareBased) {
            challengeCipher = new ChallengeSAMCipherProviderImpl(context);
        } else {
            challengeCipher = new ChallengeSWCipherProviderImpl(context);
        }
        // The database is opened through DataBaseHandler before any audit or key handler is
        // created; the handler object itself is not kept.
        DataBaseHandler dbHandler = new DataBaseHandler(context);
        dbHandler.openDataBase();

        // This is a static field, so building another ValidationService replaces the audit handler
        // that every instance writes to.
        auditHandler = new AuditHandler(context, "velvinor.db", null, 1);

        this.serverUrl = serverUrl;
    }

    /**
     * Performs the challenge response validation between the client and server.
     * 
     * @return true, if validate
     * @throws SecurityException
     *             the security exception
     */
    public boolean validate() throws SecurityException {
        // Stays false unless both the retailer key and the server date end up available; the early
        // return after a failed enrolment also yields false.
        boolean success = false;
        String imeiNumber = SecurityUtility.getDeviceIMEI(context);
        byte[] appId = DerivedKeys.getAppUniqueID(context);
        // The device id sent to the server is the base-16 text of the app's unique id bytes, two
        // hex characters per byte, so a 2-byte id gives a 4-character string.
        String deviceId = SecurityUtility.encodeBase16(appId);
        Audit audit = null;

        try {

            // If device is rooted throwing exception
            if (this.isDeviceRooted()) {
                throw new SecurityException("Device is rooted");
            } else {

                /*
                 * Reading SW key file and validating it against the derived file key
                 */
                boolean isSWFileKeyAvailable = this.checkInitSWDevice();

                // When enrolment fails, validate returns false before purging the stored rows or
                // contacting any authentication endpoint.
                if (!isSWFileKeyAvailable) {
                    /*
                     * If Client is not yet enrolled. Performing initSWDevice
                     */
                    if (!this.initSWDevice()) {
                        return success;
                    }

                } else {
                    audit = new Audit("InitSWDevice is already done", imeiNumber, deviceId, serverUrl);
                    auditHandler.audit(audit);
                }

                /**
                 * Purging previously created data.
                 */
                this.purgeDbTable();

                // purgeDbTable ran just before, so the client code that validateClientCode reads
                // back is the one stored during this run.
                boolean isAuthenticated = this.getChallengeResponse(auditHandler, imeiNumber, deviceId);

                if (isAuthenticated) {
                    // If the key request fails this is null; both retrieve helpers then hit an
                    // exception inside their getters, which they catch and report as unavailable.
                    SoapObject retailResult = this.getResponseForKeyRequest(imeiNumber, deviceId);

                    boolean isRetailerKeyAvailable = retrieveRetailerKey(retailResult, imeiNumber, deviceId);

                    // Runs even when the retailer key was missing, so an audit entry is written
                    // for each of the two values.
                    boolean isServerDateAvailable = retrieveServerDate(retailResult, imeiNumber, deviceId);

                    if (isRetailerKeyAvailable && isServerDateAvailable) {
                        success = true;
                    }

                } else {
                    audit = new Audit("Device Authentication failed.", imeiNumber, deviceId, serverUrl);
                    auditHandler.audit(audit);

                    // On failed authentication every stored audit record is written to the log.
                    List<Audit> audits = auditHandler.getAllAudits();
                    for (Audit audit1 : audits) {
                        Log.i("Audit", audit1.toString());
                    }

                }
            }
        } catch (SecurityException e) {
            // SecurityException passes through unchanged, while any other exception is wrapped, so
            // callers only ever see SecurityException.
            throw e;
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
            throw new SecurityException(e);
        }

        return success;
    }

    /**
     * Purge db table.
     */
    private void purgeDbTable() {
        // Clears the client code, random number, retailer key and server date rows. The
        // insert-if-absent checks in retrieveRetailerKey and retrieveServerDate then store this
        // run's values instead of keeping the previous ones.
        RetailerKeyHandler keyHandler = new RetailerKeyHandler(context, "velvinor.db", null, 1);
        keyHandler.deleteClientCode();
        Log.i(TAG, "DELETED CLIENT CODE.");

        /*
         * Purging previously created data.
         */
        keyHandler.deleteRandomNumber();
        Log.i(TAG, "DELETED RANDOM NUMBER.");

        keyHandler.deleteRetailKey();
        Log.i(TAG, "DELETED RETAILER KEY");

        keyHandler.deleteServerDate();
        Log.i(TAG, "DELETED SERVER DATE.");

    }

    /**
     * Retrieves the retailer key from server and stores it in the database.
     * 
     * @param retailResult
     *            the retail result
     * @param imeiNumber
     *            the imei number
     * @param deviceId
     *            the device id
     * @return true, if successful
     */
    private boolean retrieveRetailerKey(SoapObject retailResult, String imeiNumber, String deviceId) {
        RetailerKeys retailer;
        RetailerKeys key;
        RetailerKeyHandler keyHandler;
        // Null when the response is missing, does not have exactly three properties, or has an
        // empty key property.
        final String retailKey = this.getRetailKeyFromResponse(retailResult);

        Audit audit;
        boolean available = true;
        Log.i(TAG, "Received Retailer Key.");
        if (retailKey != null) {
            keyHandler = new RetailerKeyHandler(context, "velvinor.db", null, 1);

            retailer = new RetailerKeys(retailKey, "retailer_key");

            key = keyHandler.getRetailerKey();
            // Inserts only when no non-blank value is stored; a value of only spaces counts as
            // blank because its trimmed length is 0.
            if (key == null || key.getRetailerKey() == null || key.getRetailerKey().trim().length() <= 0) {
                keyHandler.insert(retailer);
            }
            Log.i(TAG, "Inserted Retailer Key in DB.");
            audit = new Audit("Authentication successfull and Retailer key retrieved", imeiNumber, deviceId, serverUrl);
            auditHandler.audit(audit);
        } else {
            audit = new Audit("Authentication successful but failed to retrieve retailer key", imeiNumber, deviceId,
                    serverUrl);
            auditHandler.audit(audit);
            available = false;
        }
        return available;
    }

    /**
     * Retrieves the server date from server and stores it in the database.
     * 
     * @param retailResult
     *            the retail result
     * @param imeiNumber
     *            the imei number
     * @param deviceId
     *            the device id
     * @return true, if successful
     */
    private boolean retrieveServerDate(SoapObject retailResult, String imeiNumber, String deviceId) {
        RetailerKeys retailer;

        RetailerKeys key;
        RetailerKeyHandler keyHandler;
        Audit audit;

        // Taken from property index 2 of the same three-property key response.
        final String serverDate = this.getServerDateFromResponse(retailResult);

        boolean available = true;

        if (serverDate != null) {
            keyHandler = new RetailerKeyHandler(context, "velvinor.db", null, 1);
            retailer = new RetailerKeys(serverDate, "server_date");

            key = keyHandler.getServerDate();
            // The stored date is read back through getRetailerKey on the row returned by
            // getServerDate, and a new row is inserted only when that value is absent or blank.
            if (key == null || key.getRetailerKey() == null || key.getRetailerKey().trim().length() <= 0) {
                keyHandler.insert(retailer);
            }
            audit = new Audit("Authentication successfull and Retailer key retrieved", imeiNumber, deviceId, serverUrl);
            auditHandler.audit(audit);
        } else {
            audit = new Audit("Authentication successful but failed to retrieve retailer key", imeiNumber, deviceId,
                    serverUrl);
            auditHandler.audit(audit);
            available = false;
        }
        return available;
    }

    /**
     * Performs the initital authentication, server validation request and then
     * validate the client code.
     * 
     * @param auditHandler
     *            the audit handler
     * @param imeiNumber
     *            the imei number
     * @param deviceId
     *            the device id
     * @return true, if successful
     */
    private boolean getChallengeResponse(AuditHandler auditHandler, String imeiNumber, String deviceId) {

        SoapObject result;

        // The three round trips run in order, each consuming the previous response; a null at any
        // step ends the handshake with false.
        result = this.initialAuthentication(imeiNumber, deviceId);

        if (result != null) {
            result = this.serverValidationRequest(result, imeiNumber, deviceId);

            if (result != null) {
                return this.validateClientCode(result, imeiNumber, deviceId);

            }
        }
        return false;
    }

    /**
     * Initial authentication of the device. Send the device id and IMEI number
     * to the server for validation.
     * 
     * @param imeiNumber
     *            the imei number
     * @param deviceId
     *            the device id
     * @return the soap object
     */
    private SoapObject initialAuthentication(String imeiNumber, String deviceId) {
        SoapObject response;
        try {

            Log.i(TAG, "Initiated enroll request.");
            // soap client to make SOAP call.
            final SoapClient soapClient = new SoapClient(SOAP_ACTION_AUTHENTICATION, METHOD_NAME_AUTHENTICATION,
                    NAMESPACE, serverUrl, false);
            final Audit audit = new Audit("Device Id sent to server for validation", imeiNumber, deviceId, serverUrl);
            auditHandler.audit(audit);
            // Only the device id and IMEI go into this first request.
            soapClient.addParameter(DEVICE_ID, deviceId);
            soapClient.addParameter(IMEI_NUMBER, imeiNumber);

            // Invoking SOAP Service
            response = soapClient.executeCallResponse();
            // Property 1 must be non-empty for the response to count. If the response itself is
            // null, getProperty throws and the catch below turns it into null.
            if (SecurityUtility.length(response.getProperty(1).toString()) <= 0) {
                response = null;
            }
        } catch (final Exception e) {
            Log.d(TAG, e.getMessage(), e);
            // Every failure, network errors included, becomes null rather than an exception, so
            // validate treats it as an authentication failure.
            response = null;
        }
        return response;
    }

    /**
     * Server validation request - to validate the server challenge code. It
     * takes the response of initialAuthentication method to process.
     * 
     * @param result
     *            the result
     * @param imeiNumber
     *            the imei number
     * @param deviceId
     *            the device id
     * @return the soap object
     */
    private SoapObject serverValidationRequest(SoapObject result, String imeiNumber, String deviceId) {

        SoapObject response;
        try {
            Audit audit = new Audit("Server challege code received ", imeiNumber, deviceId, serverUrl);
            auditHandler.audit(audit);

            SoapClient soapClient = new SoapClient(SOAP_ACTION_IDENTIFICATION, METHOD_NAME_IDENTIFICATION, NAMESPACE,
                    serverUrl, false);

            audit = new Audit("Server challenge code sent to server in encrypted form and client code in plain text",
                    imeiNumber, deviceId, serverUrl);
            auditHandler.audit(audit);

            // Property 0 of the authentication response is the server challenge as base-16 text.
            final String serverChal = result.getProperty(0).toString();

            Log.i(TAG, "Received Server Challenge.");

            final byte[] serverChallenge = SecurityUtility.decodeBase16(serverChal);

            byte[] encServerChallenge = null;
            byte[] randomNumber;
            String clientCode;
            RetailerKeyHandler keyHandler;

            // The server challenge is encrypted with the provider chosen in the constructor before
            // it is sent back.
            encServerChallenge = challengeCipher.encrypt(serverChallenge);

            randomNumber = SecurityUtility.generateSecureRandom();

            // Fresh random bytes become the client code, as base-16 text.
            clientCode = SecurityUtility.encodeBase16(randomNumber);

            keyHandler = new RetailerKeyHandler(context, "velvinor.db", null, 1);
            RetailerKeys retailer = new RetailerKeys(clientCode, "client_code");
            // The client code is stored before the call so that validateClientCode can compare
            // against it; the row remains even if the call below fails.
            keyHandler.insert(retailer);

            // The encrypted server challenge travels hex-encoded, while the client code is sent as
            // plain hex.
            soapClient.addParameter(SERVER_CHALLENGE_CODE, SecurityUtility.encodeBase16(encServerChallenge));
            soapClient.addParameter(DEVICE_ID, deviceId);
            soapClient.addParameter(IMEI_NUMBER, imeiNumber);
            soapClient.addParameter(CLIENT_CHALLENGE_CODE, clientCode);

            Log.i(TAG, "Encrypted Server Challenge.");
            Log.i(TAG, "Sending Client Challenge.");

            response = soapClient.executeCallResponse();

            // A missing or blank property 0, which should hold the encrypted client challenge, is
            // treated as failure.
            if (response == null || response.getProperty(0).toString() == null
                    || response.getProperty(0).toString().trim().length() <= 0) {
                response = null;
            }

        } catch (final Exception e) {
            Log.d(TAG, e.getMessage(), e);
            response = null;
        }
        return response;
    }

    /**
     * Validates the client code from the client challenge and the response from
     * server.
     * 
     * @param result
     *            the result
     * @param imeiNumber
     *            the imei number
     * @param deviceId
     *            the device id
     * @return true, if successful
     */
    private boolean validateClientCode(SoapObject result, String imeiNumber, String deviceId) {
        RetailerKeys retailer;
        Audit audit;
        String clientChanllenge;
        // Starts true; only a mismatch or an exception clears it.
        boolean success = true;
        try {
            audit = new Audit("Server challenge code validation success", imeiNumber, deviceId, serverUrl);
            auditHandler.audit(audit);
            RetailerKeyHandler keyHandler = new RetailerKeyHandler(context, "velvinor.db", null, 1);
            // Reads the client code stored by serverValidationRequest in this run. If none is
            // found, the comparison below throws and the catch returns false.
            retailer = keyHandler.getClientChallengeCode();

            final String response = result.getProperty(0).toString();
            Log.i(TAG, "Received Encrypted Client Challenge from Server.");

            final byte[] encClientChallenge = SecurityUtility.decodeBase16(response);

            // The decrypted bytes are re-encoded with the same encodeBase16 used for the stored
            // code, because the check below is an exact, case-sensitive string match.
            clientChanllenge = SecurityUtility.encodeBase16(challengeCipher.decrypt(encClientChallenge));

            Log.i(TAG, "Client Challenge decrypted.");

            if (!clientChanllenge.equals(retailer.getRetailerKey())) {
                success = false;
            }
        } catch (final Exception e) {
            Log.d(TAG, e.getMessage(), e);
            success = false;
        }
        return success;
    }

    /**
     * Gets the retail key from response.
     * 
     * @param serverResponse
     *            the server response
     * @return the retail key from response
     */
    private String getRetailKeyFromResponse(SoapObject serverResponse) {
        String retailKey;
        try {
            // The key response must have exactly three properties, with index 1 holding the
            // retailer key and index 2 the server date; any other count yields null.
            if (serverResponse.getPropertyCount() == 3) {
                retailKey = serverResponse.getProperty(1).toString();
                if (SecurityUtility.length(retailKey) == 0) {
                    retailKey = null;
                }
            } else {
                retailKey = null;
            }
        } catch (final Exception e) {
            Log.d(TAG, e.getMessage(), e);
            retailKey = null;
        }
        return retailKey;
    }

    /**
     * Gets the server date from response.
     * 
     * @param serverResponse
     *            the server response
     * @return the server date from response
     */
    private String getServerDateFromResponse(SoapObject serverResponse) {
        String serverDate;

        try {

            if (serverResponse.getPropertyCount() == 3) {
                serverDate = serverResponse.getProperty(2).toString();
                if (SecurityUtility.length(serverDate) == 0) {
                    serverDate = null;
                }
            } else {
                serverDate = null;
            }
        } catch (final Exception e) {
            Log.d(TAG, e.getMessage(), e);
            serverDate = null;
        }
        return serverDate;

    }

    /**
     * Gets the response for key request.
     * 
     * @param imeiNumber
     *            the imei number
     * @param deviceId
     *            the device id
     * @return the response for key request
     */

    private SoapObject getResponseForKeyRequest(String imeiNumber, String deviceId) {

        Audit audit;
        SoapObject response;
        try {
            audit = new Audit("Device Authentication successful", imeiNumber, deviceId, serverUrl);
            auditHandler.audit(audit);
            Log.i(TAG, "Requesting for Retailer Key.");

            final SoapClient soapClient = new SoapClient(SOAP_ACTION_RETAILERKEY, METHOD_NAME_RETAILERKEY, NAMESPACE,
                    serverUrl, false);
            // Only the device id is sent. The response is not checked here; the callers' getters
            // handle a null or short response.
            soapClient.addParameter(DEVICE_ID, deviceId);

            response = soapClient.executeCallResponse();

        } catch (final Exception e) {
            Log.d(TAG, e.getMessage(), e);
            response = null;
        }
        return response;
    }

    /**
     * inits the SW device.
     * 
     * @return true, if successful
     * @throws NoSuchAlgorithmException
     *             the no such algorithm exception
     * @throws SecurityException
     *             the security exception
     */
    private boolean initSWDevice() throws NoSuchAlgorithmException, SecurityException {
        // Enrolment is handed to InitSWHandler together with the shared audit handler, and its
        // result is returned unchanged.
        InitSWHandler initSWHandler = new InitSWHandler(context, this.serverUrl, auditHandler);
        return initSWHandler.initSWDevice();
    }

    /**
     * check init sw device.
     * 
     * @return true, if successful
     * @throws SecurityException
     *             the security exception
     */
    private boolean checkInitSWDevice() throws SecurityException {
        byte[] fileContent;
        boolean valid = false;
        final SWFileKeyHandler swFileKeyHandler = new SWFileKeyHandler(this.context, new SWKeyCipher());

        final byte[] swDerivedFileKey = swFileKeyHandler.getSWDerivedFileKey();
        fileContent = SWFileHandler.getSWKeyFileBytes();
        // The key file bytes are checked against the derived file key; true means the device is
        // already enrolled.
        valid = SWFileHandler.validateSWFileKey(swDerivedFileKey, fileContent);
        return valid;
    }

    /**
     * Checks if is device rooted.
     * 
     * @return true, if is device rooted
     */
    private boolean isDeviceRooted() {
        return false;
    }

    /**
     * Retrieve SW file key - To handle the client thick deployment.
     * 
     * @return true, if successful
     * @throws SecurityException
     *             the security exception
     */
    public boolean retrieveSWFileKey() throws SecurityException {

        try {
            // If device is rooted throwing exception
            if (this.isDeviceRooted()) {
                throw new SecurityException("Device is rooted");
            } else {

                // Reading SW key file and validating it against the derived file key
                boolean isSWFileKeyAvailable = this.checkInitSWDevice();

                // Unlike validate, an existing valid key file is an error here, so this path only
                // enrols devices that are not yet enrolled.
                if (!isSWFileKeyAvailable) {
                    // If Client is not yet enrolled. Performing initSWDevice
                    return this.initSWDevice();
                } else {
                    // Throwing exception as client already enrolled.
                    throw new SecurityException("Key already available in DB");
                }
            }
        } catch (SecurityException e) {
            // Throwing SecurityException
            throw e;
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
            throw new SecurityException(e);
        }

    }
}
