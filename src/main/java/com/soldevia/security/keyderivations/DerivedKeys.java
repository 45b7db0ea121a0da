/*
 * Derives a 16-byte key from device data. getAppUniqueID joins the value from
 * SecurityUtility.getDeviceIMEI, several Build fields and the CPU serial from getCPUSerialNumber,
 * then hashes them with SHA-1 into 20 bytes. getDerivedKey appends the eight bytes from
 * RandomNumberGenerator and the caller's swKey, hashes again through computeHash and keeps the
 * first 16 bytes. No state is kept between calls, so the result repeats only while those inputs
 * stay the same.
 */
package com.soldevia.security.keyderivations;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.util.SecurityUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DerivedKeys {

	private static final String DERIVED_KEYS_TAG = "DerivedKeysTag";
	private static final String CPU_SERIAL = "Serial";
	
	/**
	 * Method which computes the App's unique ID as a combination of device
	 * specific information like IMEI, SERIAL and the CPU serial number
	 * plus Hardware specific information like
	 * Brand, Manufacturer, Board,CPU_ABI etc. A SHA1 hash of this is 
	 * performed to get a reliable unique ID.
	 * 
	 * @param context
	 * @return
	 * @throws SecurityException
	 */
	public static byte[] getAppUniqueID(Context context) throws SecurityException{
		
		String deviceID, hardWareConfig;
		
		deviceID = SecurityUtility.getDeviceIMEI(context);

		// The parts are concatenated with no delimiters, so a null deviceID becomes the text
		// "null" in the string and a failed serial lookup adds nothing.
		hardWareConfig = deviceID+Build.BOARD+Build.BRAND+Build.CPU_ABI+
				Build.MANUFACTURER+Build.SERIAL+getCPUSerialNumber();
		
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// getBytes uses the platform default charset, and SHA-1 always returns 20 bytes.
			return md.digest(hardWareConfig.getBytes());
		} catch (NoSuchAlgorithmException exp) {
			Log.e(DERIVED_KEYS_TAG, "Error generating hash.", exp);
			// The checked cause is only logged; the thrown SecurityException carries just the
			// message.
			throw new SecurityException("Error generating hash.");
		}
	}

	/**
	 * Method for getting the CPU serial number.
	 * 
	 * @return
	 */
	public static String getCPUSerialNumber() {
		FileReader fstream = null;
		BufferedReader in = null;
		String strLine = "";
		String[] serialSplit = {};

		try {
			fstream = new FileReader(new File("/proc/cpuinfo"));
			in = new BufferedReader(fstream);

			while ((strLine = in.readLine()) != null) {

				// Returns on the first line that contains "Serial" anywhere; for example "Serial :
				// 12345" splits on ':' and yields "12345".
				if (strLine.indexOf(CPU_SERIAL) != -1) {

					serialSplit = strLine.split(":");
					// A matching line without a colon makes serialSplit[1] throw, which the
					// generic catch logs before the method falls through to return an empty
					// string.
					strLine = (SecurityUtility.length(serialSplit[1]) != 0) ? serialSplit[1].trim() : "";
					return strLine;
				}
			}
		} catch (IOException e) {
			Log.e(DERIVED_KEYS_TAG, "Failed to retreive CPU Serial number", e);
		} catch (Exception e) {
			Log.e(DERIVED_KEYS_TAG, "Failed to retreive CPU Serial number", e);
		} finally {
			try {
				if (fstream != null) {
					fstream.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				Log.e(DERIVED_KEYS_TAG, "Failed to retreive CPU Serial number", e);
			}
		}
		// Reached when no line matches or reading fails, so the result is an empty string and
		// never null.
		return "";
	}
	
	/**
	 * Method which computes the derived key using Unique Application ID,
	 * Random number on device and plaintext key as SW key. A SHA1 hash
	 * of all this is performed.
	 * 
	 * @param context
	 * @param swKey
	 * @return
	 * @throws SecurityException
	 */
	public static byte[] getDerivedKey(Context context, byte[] swKey) throws SecurityException {
		byte[] appId = DerivedKeys.getAppUniqueID(context);
		byte[] randomNo = RandomNumberGenerator.checkForRandomNumber(context);

		// Example: a 20-byte appId, 8 fixed bytes and a 16-byte swKey give 44 bytes, laid out in
		// that order.
		int byteArrSize = appId.length + randomNo.length + swKey.length;
		byte[] combinedData = new byte[byteArrSize];

		System.arraycopy(appId, 0, combinedData, 0, appId.length);
		System.arraycopy(randomNo, 0, combinedData, appId.length, randomNo.length);
		System.arraycopy(swKey, 0, combinedData, appId.length + randomNo.length, swKey.length);

		byte[] hashData = computeHash(combinedData);

		// Truncates the 20-byte SHA-1 digest to its first 16 bytes.
		byte[] derivedKey = new byte[16];
		System.arraycopy(hashData, 0, derivedKey, 0, 16);
		
		return derivedKey;
	}
	
	/**
	 * Method for computing SHA1 hash of the given data.
	 * 
	 * @param data
	 * @return
	 * @throws SecurityException
	 */
	private static byte[] computeHash(byte[] data) throws SecurityException {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return md.digest(data);
		} catch (NoSuchAlgorithmException exp) {
			Log.e(DERIVED_KEYS_TAG, "Error generating hash.", exp);
			throw new SecurityException("Error generating hash.");
		}
	}
}
