/*
 * Supplies the eight bytes that DerivedKeys.getDerivedKey places between the app ID and swKey
 * before hashing.
 */
package com.soldevia.security.keyderivations;

import android.content.Context;

public class RandomNumberGenerator {

	// Combines the fixed bytes of DeriveKey1 and DeriveKey2 into an 8 byte value.
	public static byte[] checkForRandomNumber(Context context) {
		byte[] randomNoArray = new byte[8];

		System.arraycopy(DeriveKey1.getRandomBytes(), 0, randomNoArray, 0, DeriveKey1.getRandomBytes().length);
		// Offset 4 follows the four bytes from DeriveKey1, so DeriveKey2 fills indexes 4 to 7.
		System.arraycopy(DeriveKey2.getRandomBytes(), 0, randomNoArray, 4, DeriveKey2.getRandomBytes().length);
		return randomNoArray;
	}

}
