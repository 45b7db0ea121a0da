/*
 * Keeps the SW file key in a local database and derives a 16-byte key from it that is bound to the
 * device. setSWFileKey stores the key as a Base16 string, but only when no non-blank key is stored
 * yet. getSWDerivedFileKey reads the key back, joins it with the CPU serial and the device IMEI,
 * and hashes the result. The database helper is created once in the constructor and used by both
 * paths.
 */
package com.soldevia.security.sw.cipher.keyhandler;

import android.content.Context;

import com.soldevia.security.db.dao.RetailerKeys;
import com.soldevia.security.db.dbhandler.RetailerKeyHandler;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.keyderivations.DerivedKeys;
import com.soldevia.security.sw.cipher.helper.SWKeyCipher;
import com.soldevia.security.util.SecurityUtility;

public class SWFileKeyHandler {

	private static final String LOG_TAG = "SWFileKeyHandler";

	private static final byte[] SAMPLE_SW_FILE_KEY_BYTES = new byte[] { 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00 };

	private SWKeyCipher swKeyCipher = null;

	private Context context;
	private RetailerKeyHandler keyHandler;

	public SWFileKeyHandler(Context context, SWKeyCipher swKeyCipher) {
		this.context = context;
		this.swKeyCipher = swKeyCipher;
		this.keyHandler = new RetailerKeyHandler(context, "velvinor.db", null, 1);
	}

	/**
	 * This method generates the the File Key to decrypt the SW File based on
	 * the IMEI & CPU Serial number.
	 * 
	 * @return the Derived File Key.
	 * @throws SecurityException
	 */
	public byte[] getSWDerivedFileKey() throws SecurityException {
		byte[] swDerivedFileKey = new byte[16];

		String cpuSerial = DerivedKeys.getCPUSerialNumber();
		String deviceImei = SecurityUtility
				.getDeviceIMEI(this.context);
		byte[] swFileKey = getSWFileKey();
		String hexSwFileKey = SecurityUtility
				.encodeBase16(swFileKey);
		// The hash input is the CPU serial, then the IMEI, then the hex key; changing this order
		// changes every derived key.
		String strCharFileKey = cpuSerial + deviceImei + hexSwFileKey;
		byte[] hashData = SecurityUtility.hashSHA1(strCharFileKey
				.getBytes());
		// Only the first 16 bytes of the hash are kept, which matches a 128-bit AES key.
		System.arraycopy(hashData, 0, swDerivedFileKey, 0, 16);
		return swDerivedFileKey;
	}

	/**
	 * This method sets the SW File Key in the database.
	 * 
	 * @param retailerKey
	 */
	public void setSWFileKey(byte[] retailerKey) {
		setSWFileKeyInDB(SecurityUtility.encodeBase16(retailerKey));
	}

	/**
	 * This method returns the SW File Key stored in the database.
	 * 
	 * @return SW File Key in byte.
	 */
	private byte[] getSWFileKey() {
		RetailerKeys retailerKeys = keyHandler.getSWFileKeyFromDb();
		byte[] byteRetailerId = new byte[0];
		// With no stored row an empty array is returned instead of null, so the derivation still
		// runs.
		if (retailerKeys == null) {
			return byteRetailerId;
		}
		String retailerId = retailerKeys.getRetailerKey();

		
		byte[] retailerIdBytes = SecurityUtility
				.decodeBase16(retailerId);
		return retailerIdBytes;

	}

	/**
	 * This Method sets the SW File Key in the database.
	 * 
	 * @param swFileKeyBase16
	 *            -the File Key passed from the calling Activity
	 * @return true/false
	 */
	private boolean setSWFileKeyInDB(final String swFileKeyBase16) {

		boolean status = false;

		if (swFileKeyBase16 != null && !swFileKeyBase16.equals("")) {
			RetailerKeys retailerKeys = new RetailerKeys(swFileKeyBase16,
					"sw_file_key");
			RetailerKeys keyFromDb = keyHandler.getSWFileKeyFromDb();
			// An existing non-blank key is never overwritten, yet the method still reports true in
			// that case, so true means the input was non-empty, not that a write took place.
			if (keyFromDb == null || keyFromDb.getRetailerKey() == null
					|| keyFromDb.getRetailerKey().trim().length() <= 0) {
				keyHandler.insert(retailerKeys);
			}
			status = true;
		}

		return status;
	}
}
