/*
 * Wraps AES operations for the SW key data: the block methods run AES/CBC with PKCS5 padding under
 * an IV the caller supplies, and the key methods run AES/ECB with no padding and no IV. Every
 * method turns the raw key bytes into a key through KeyBuilder. It then asks the inherited
 * getCipherObject for an initialised Cipher and runs the inherited decryptDoFinal or encrypt. A
 * CipherException from any of these steps is logged at info level and rethrown as a new
 * CipherException that wraps the first; other SecurityExceptions pass through unchanged. The
 * overloads that take a Cipher let one cipher from getCipherObject(byte[], int) serve several key
 * operations without rebuilding it.
 */
package com.soldevia.security.sw.cipher.helper;

import android.util.Log;

import com.soldevia.security.cipher.impl.CipherHelper;
import com.soldevia.security.exceptions.CipherException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.sam.keyprovider.KeyBuilder;

import javax.crypto.Cipher;

public class SWKeyCipher extends CipherHelper {

	private static final String LOG_TAG = "SWKeyCipher";
	private static final String BLOCK_ALGO_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String KEY_ALGO_TRANSFORMATION = "AES/ECB/NoPadding";
	private static final String INITIAL_VECTOR = "9788e8c40bcb4efc5af730ea9888f63a";

	/**
	 * CBC decryption needs the same 16-byte IV that was used to encrypt, and the PKCS5 padding is
	 * stripped, so a 32-byte input yields at most 31 bytes (28 for the SW file block).
	 */
	public byte[] decryptBlock(final byte[] data, byte[] initialVector,
			byte[] key) throws SecurityException {
		try {
			Cipher cipherInstance = getCipherObject(BLOCK_ALGO_TRANSFORMATION,
					new KeyBuilder().buildKey(key), initialVector,
					Cipher.DECRYPT_MODE);
			return decryptDoFinal(cipherInstance, data, 0, data.length);
		} catch (CipherException ce) {
			Log.i(LOG_TAG, ce.getMessage());
			throw new CipherException(ce.getMessage(), ce);
		}

	}

	public byte[] encryptBlock(final byte[] data, byte[] initialVector,
			byte[] key) throws SecurityException {
		try {
			Cipher cipherInstance = getCipherObject(BLOCK_ALGO_TRANSFORMATION,
					new KeyBuilder().buildKey(key), initialVector,
					Cipher.ENCRYPT_MODE);
			return encrypt(cipherInstance, data);
		} catch (CipherException ce) {
			Log.i(LOG_TAG, ce.getMessage());
			throw new CipherException(ce.getMessage(), ce);
		}

	}

	/**
	 * ECB with NoPadding accepts only inputs whose length is a multiple of 16 bytes and returns
	 * output of the same length; the IV argument is null because ECB uses none.
	 */
	public byte[] decryptKey(final byte[] data, byte[] key)
			throws SecurityException {
		try {
			Cipher cipherInstance = getCipherObject(KEY_ALGO_TRANSFORMATION,
					new KeyBuilder().buildKey(key), null, Cipher.DECRYPT_MODE);
			return decryptDoFinal(cipherInstance, data, 0, data.length);
		} catch (CipherException ce) {
			Log.i(LOG_TAG, ce.getMessage());
			throw new CipherException(ce.getMessage(), ce);
		}

	}

	public byte[] encryptKey(final byte[] data, byte[] key)
			throws SecurityException {
		try {
			Cipher cipherInstance = getCipherObject(KEY_ALGO_TRANSFORMATION,
					new KeyBuilder().buildKey(key), null, Cipher.ENCRYPT_MODE);
			return encrypt(cipherInstance, data);
		} catch (CipherException ce) {
			Log.i(LOG_TAG, ce.getMessage());
			throw new CipherException(ce.getMessage(), ce);
		}

	}

	/**
	 * Returns an ECB cipher already set to opMode, for reuse with the decryptKey and encryptKey
	 * overloads that take a Cipher.
	 */
	public Cipher getCipherObject(byte[] key, int opMode) throws SecurityException {
		try {
			return getCipherObject(KEY_ALGO_TRANSFORMATION,
					new KeyBuilder().buildKey(key), null, opMode);
		} catch (CipherException ce) {
			Log.i(LOG_TAG, ce.getMessage());
			throw new CipherException(ce.getMessage(), ce);
		}

	}
	public byte[] decryptKey(Cipher decryptCipher, final byte[] data)
			throws SecurityException {
		try {
			return decryptDoFinal(decryptCipher, data, 0, data.length);
		} catch (CipherException ce) {
			Log.i(LOG_TAG, ce.getMessage());
			throw new CipherException(ce.getMessage(), ce);
		}

	}

	public byte[] encryptKey(Cipher encryptCipher, final byte[] data)
			throws SecurityException {
		try {
			return encrypt(encryptCipher, data);
		} catch (CipherException ce) {
			Log.i(LOG_TAG, ce.getMessage());
			throw new CipherException(ce.getMessage(), ce);
		}

	}

	/**
	 * Decrypted the Retailer Key from the encrypted retailer Key And calling
	 * Key.
	 *
	 * @param encRetailerKey
	 *            Encrypted Retailer Key
	 * @param swKey
	 *            Calling Key.
	 * @return Returns the Decrypted Retailer Key.
	 * @throws SecurityException
	 */
	public byte[] getRetailerKey(byte[] encRetailerKey, byte[] swKey) throws SecurityException {

		try {
			// This is the same ECB decryption as decryptKey(byte[], byte[]), with swKey as the
			// key.
			Cipher cipherInstance = getCipherObject(KEY_ALGO_TRANSFORMATION,
					new KeyBuilder().buildKey(swKey), null, Cipher.DECRYPT_MODE);
			return decryptDoFinal(cipherInstance, encRetailerKey, 0, encRetailerKey.length);
		} catch (CipherException ce) {
			Log.i(LOG_TAG, ce.getMessage());
			throw new CipherException(ce.getMessage(), ce);
		}

	}
}
