/*
 * Gathers stateless helpers shared across the security code. Hex conversion relies on
 * commons-codec and writes uppercase. getCurrentDateBytes and convertBytesToShort share one
 * little-endian two-byte layout, and all randomness comes from one SecureRandom held by the class.
 * Failures differ per helper: a missing hash algorithm becomes SecurityException, bad hex becomes
 * IllegalArgumentException, and a failed close is only logged.
 */
package com.soldevia.security.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.soldevia.security.exceptions.SecurityException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Static helpers of the security library: lengths, hex encoding, dates, hashes, random values,
 * stream closing and file checks.
 */
public final class SecurityUtility {

	private static final String LOG_TAG = "SecurityUtility";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Lowest and highest port that the local content servers take. */
	private static final int MIN_PORT = 49152;
	private static final int MAX_PORT = 65535;

	private SecurityUtility() {
	}

	/** Length of a string, 0 for null. */
	public static int length(String value) {
		return value == null ? 0 : value.length();
	}

	/** Length of a byte array, 0 for null. */
	public static int length(byte[] value) {
		return value == null ? 0 : value.length;
	}

	public static String encodeBase16(byte[] data) {
		// false selects uppercase digits, e.g. bytes 0x0A and 0xFF give "0AFF".
		return Hex.encodeHexString(data, false);
	}

	/** Bytes of hex text; text that isn't hex throws IllegalArgumentException. */
	public static byte[] decodeBase16(String hex) {
		try {
			// Odd-length text is rejected as well, through the same DecoderException path.
			return Hex.decodeHex(hex);
		} catch (DecoderException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * Today as six bytes in ServerDateHelper's layout: day, month (January is 0) and year, each a
	 * little-endian short.
	 */
	public static byte[] getCurrentDateBytes() {
		Calendar cal = Calendar.getInstance();
		// MONTH is zero-based and the calendar uses the default time zone. Each short is split low
		// byte first, so a value of 300 is stored as 0x2C, 0x01.
		short[] values = { (short) cal.get(Calendar.DAY_OF_MONTH), (short) cal.get(Calendar.MONTH),
				(short) cal.get(Calendar.YEAR) };
		byte[] date = new byte[6];
		for (int i = 0; i < values.length; i++) {
			date[2 * i] = (byte) (values[i] & 0xff);
			date[2 * i + 1] = (byte) ((values[i] >> 8) & 0xff);
		}
		return date;
	}

	/** Two bytes, low byte first, as a short. */
	public static short convertBytesToShort(byte[] bytes) {
		// Reverses that layout: 0x2C, 0x01 gives 300. Masking with 0xff stops negative bytes from
		// spreading their sign, and the array needs at least two elements.
		return (short) ((bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8));
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public static String getDeviceIMEI(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Reading the device ID needs the READ_PHONE_STATE permission on Android.
		return manager.getDeviceId();
	}

	public static byte[] hashSHA1(byte[] data) throws SecurityException {
		return hash("SHA-1", data);
	}

	public static byte[] hashSHA2(byte[] data) throws SecurityException {
		return hash("SHA-256", data);
	}

	private static byte[] hash(String algorithm, byte[] data) throws SecurityException {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (NoSuchAlgorithmException e) {
			Log.e(LOG_TAG, "Error generating hash.", e);
			// The cause is logged but not attached to the thrown exception.
			throw new SecurityException("Error generating hash.");
		}
	}

	/** Sixteen secure random bytes. */
	public static byte[] generateSecureRandom() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	/** A random token for the local servers' URLs. */
	public static String generateRandomString() {
		return encodeBase16(generateSecureRandom());
	}

	/** A random port for a local server. */
	public static int generateRandomNumber() {
		// nextInt(65535 - 49152 + 1), which is nextInt(16384), gives 0 to 16383, so ports run from
		// 49152 to 65535 inclusive.
		return MIN_PORT + RANDOM.nextInt(MAX_PORT - MIN_PORT + 1);
	}

	/**
	 * Both close helpers share one body; the name only tells the call site which kind of stream it
	 * closes.
	 */
	public static void closeInputStream(Closeable stream) {
		close(stream);
	}

	public static void closeOutputStream(Closeable stream) {
		close(stream);
	}

	private static void close(Closeable stream) {
		// A null stream is ignored and a failing close is only logged, so these helpers can be
		// called from finally blocks without throwing.
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, e.getMessage(), e);
			}
		}
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}
}
