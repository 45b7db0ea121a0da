/*
 * Binds the software key file to this device in one server round trip. initSWDevice reads the IMEI
 * and the app's unique ID, sends both in a SWFileKeyRequest SOAP call, and decodes a hex answer
 * into the file key. SWFileKeyHandler stores that key and supplies the derived key, which
 * SWKeyHandler then uses to re-encrypt the file key; both handlers share one SWKeyCipher. Both
 * outcomes that return a value, refusal and success, write an audit row with the IMEI, device ID
 * and server URL.
 */
package com.soldevia.security.challengeactivities;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.db.dao.Audit;
import com.soldevia.security.db.dbhandler.AuditHandler;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.keyderivations.DerivedKeys;
import com.soldevia.security.sw.cipher.helper.SWKeyCipher;
import com.soldevia.security.sw.cipher.keyhandler.SWFileKeyHandler;
import com.soldevia.security.sw.cipher.keyhandler.SWKeyHandler;
import com.soldevia.security.util.SecurityUtility;

import org.ksoap2.serialization.SoapObject;

/**
 * Enrols a software-based device: asks the key server for the key of the software key file, keeps
 * it, and re-encrypts the file's key block with the key derived for this device, so that the file
 * is bound to the device (ValidationService then finds the binding valid).
 */
public class InitSWHandler {

	private static final String TAG = "InitSWHandler";
	private static final String NAMESPACE = "http://ws.server.velvinor.java.com/schemas/velvinor";
	private static final String METHOD_NAME_SWFILEKEY = "SWFileKeyRequest";
	private static final String SOAP_ACTION_SWFILEKEY = NAMESPACE + "/" + METHOD_NAME_SWFILEKEY;
	private static final String DEVICE_ID = "deviceId";
	private static final String IMEI_NUMBER = "IMEINumber";

	private final Context context;
	private final String serverUrl;
	private final AuditHandler auditHandler;

	public InitSWHandler(Context context, String serverUrl, AuditHandler auditHandler) {
		this.context = context;
		this.serverUrl = serverUrl;
		this.auditHandler = auditHandler;
	}

	/**
	 * @return true when the server handed out the file key and the file is now bound to this
	 *         device; false when the server refused.
	 */
	public boolean initSWDevice() throws SecurityException {
		String imeiNumber = SecurityUtility.getDeviceIMEI(context);
		// The device ID goes to the server as hex text of the app's unique ID, not as raw bytes,
		// and the same text is written to the audit rows.
		String deviceId = SecurityUtility.encodeBase16(DerivedKeys.getAppUniqueID(context));
		byte[] swFileKey = requestSWFileKey(imeiNumber, deviceId);
		// A null key covers every failure of the request, not only a refusal, so an unreachable
		// server is audited with the same message.
		if (swFileKey == null) {
			auditHandler.audit(new Audit("SW file key refused by server", imeiNumber, deviceId, serverUrl));
			return false;
		}
		SWKeyCipher swKeyCipher = new SWKeyCipher();
		// setSWFileKey runs before getSWDerivedFileKey is read in the next statement, so the
		// derived key is asked of a handler that already holds the file key.
		SWFileKeyHandler swFileKeyHandler = new SWFileKeyHandler(context, swKeyCipher);
		swFileKeyHandler.setSWFileKey(swFileKey);
		new SWKeyHandler(context, swKeyCipher).encryptSWFileWithDerivedKey(swFileKey,
				swFileKeyHandler.getSWDerivedFileKey());
		auditHandler.audit(new Audit("InitSWDevice done", imeiNumber, deviceId, serverUrl));
		return true;
	}

	/** The file key the server answers with, or null when it refuses or can't be reached. */
	private byte[] requestSWFileKey(String imeiNumber, String deviceId) {
		try {
			SoapClient soapClient = new SoapClient(SOAP_ACTION_SWFILEKEY, METHOD_NAME_SWFILEKEY, NAMESPACE,
					serverUrl, false);
			soapClient.addParameter(DEVICE_ID, deviceId);
			soapClient.addParameter(IMEI_NUMBER, imeiNumber);
			SoapObject response = soapClient.executeCallResponse();
			// An absent response, a response with no properties, or an empty first property all
			// count as a refusal; only the first property is ever read.
			if (response == null || response.getPropertyCount() == 0
					|| SecurityUtility.length(response.getProperty(0).toString()) == 0) {
				return null;
			}
			return SecurityUtility.decodeBase16(response.getProperty(0).toString());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			return null;
		}
	}
}
