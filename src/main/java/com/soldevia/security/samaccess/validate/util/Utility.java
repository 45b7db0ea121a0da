/*
 * Supplies the randomness and byte helpers for building a request access code. Operands, operation
 * digits and operation counts all come from one shared SecureRandom, while intToByteArray and
 * mergeStream assemble the bytes. Nothing is kept between calls besides the generator.
 */
package com.soldevia.security.samaccess.validate.util;

import android.util.Log;

import java.security.SecureRandom;

/**
 * Helpers of the request access code: random numbers, digits and operation counts, digit sums,
 * int bytes and byte merging.
 */
public final class Utility {

	private static final String TAG = "samaccess";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Upper bound of the random operands; they start at 1, since division divides by them. */
	private static final int MAX_RANDOM = 9999;
	/** Upper bound of the number of operations; getOperations draws one digit fewer. */
	private static final int MAX_OPERATIONS = 10;

	private Utility() {
	}

	public static int generateRandomNumber() {
		// nextInt(9999) yields 0 to 9998, so the result runs from 1 to 9999 and is never zero.
		return 1 + RANDOM.nextInt(MAX_RANDOM);
	}

	/** A digit from 0 to 9: one of the ten operations. */
	public static int generateRandomDigit() {
		return RANDOM.nextInt(10);
	}

	/** From 2 to MAX_OPERATIONS, so that at least one operation is drawn. */
	public static int generateNumOfOperations() {
		// nextInt(MAX_OPERATIONS - 1) yields 0 to 8 here, so adding 2 gives 2 to 10.
		return 2 + RANDOM.nextInt(MAX_OPERATIONS - 1);
	}

	/** Sum of the decimal digits of a number, e.g. 472 gives 13; the sign is ignored. */
	public static int sumOfDigit(int number) {
		int sum = 0;
		// The value is widened to long before Math.abs, because the int absolute value of
		// Integer.MIN_VALUE stays negative; this way MIN_VALUE yields the digits of 2147483648,
		// which sum to 47.
		for (long n = Math.abs((long) number); n > 0; n /= 10) {
			sum += n % 10;
		}
		return sum;
	}

	/** Four bytes, high byte first. */
	public static byte[] intToByteArray(int value) {
		// For 258 the bytes are 0, 0, 1, 2; each byte cast keeps only the low eight bits of its
		// shift.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/** The first array followed by the second. */
	public static byte[] mergeStream(byte[] first, byte[] second) {
		byte[] merged = new byte[first.length + second.length];
		System.arraycopy(first, 0, merged, 0, first.length);
		System.arraycopy(second, 0, merged, first.length, second.length);
		return merged;
	}

	public static void debug(String message) {
		Log.d(TAG, message);
	}
}
