/*
 * Provides static wrappers around javax.crypto.Cipher for the providers in this package:
 * getCipherObject builds and initialises a cipher, and the other helpers run update or doFinal on
 * it. Checked JCE failures are logged under one tag and rethrown as CipherException carrying only
 * the message, so callers handle a single exception type.
 */
package com.soldevia.security.cipher.impl;

import android.util.Log;

import com.soldevia.security.exceptions.CipherException;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;

public class CipherHelper
{
	private static final String	CIPHER_HELPER_TAG	= "CipherHelper";

	public static Cipher getCipherObject(final String transformation, final Key keyObj, final byte[] iv, final int mode) throws CipherException
	{
		try
		{
			final Cipher cipher = Cipher.getInstance(transformation);
			// A null iv selects init without parameters, which is how RKDecryptor sets up its ECB
			// cipher.
			if (iv == null)
				cipher.init(mode, keyObj);
			else
			{
				final IvParameterSpec ivSpec = new IvParameterSpec(iv);
				cipher.init(mode, keyObj, ivSpec);
			}
			return cipher;
		}
		catch (final GeneralSecurityException gExp)
		{
			Log.e(CIPHER_HELPER_TAG, gExp.getMessage(), gExp);
			throw new CipherException(gExp.getMessage());
		}
	}

	protected static byte[] encrypt(final Cipher cipher, final byte[] plainData) throws CipherException
	{
		try
		{
			// Encrypts the whole array in one call, together with any input still buffered in the
			// cipher.
			return cipher.doFinal(plainData, 0, plainData.length);
		}
		catch (final IllegalBlockSizeException e)
		{
			Log.e(CIPHER_HELPER_TAG, e.getMessage(), e);
			throw new CipherException(e.getMessage());
		}
		catch (final BadPaddingException e)
		{
			Log.e(CIPHER_HELPER_TAG, e.getMessage(), e);
			throw new CipherException(e.getMessage());
		}
	}

	protected static byte[] decryptDoFinal(final Cipher cipher, final byte[] encData, final int offset, final int length) throws CipherException
	{
		try
		{
			// doFinal joins this slice to any bytes left from earlier update calls and strips the
			// padding. It then resets the cipher to its initialised state, so the same object can
			// decrypt another message.
			return cipher.doFinal(encData, offset, length);
		}
		catch (final IllegalBlockSizeException e)
		{
			Log.e(CIPHER_HELPER_TAG, e.getMessage(), e);
			throw new CipherException(e.getMessage());
		}
		catch (final BadPaddingException e)
		{
			Log.e(CIPHER_HELPER_TAG, e.getMessage(), e);
			throw new CipherException(e.getMessage());
		}
	}

	protected static byte[] decryptDoFinal(final Cipher cipher) throws CipherException
	{
		try
		{
			return cipher.doFinal();
		}
		catch (final IllegalBlockSizeException e)
		{
			Log.e(CIPHER_HELPER_TAG, e.getMessage(), e);
			throw new CipherException(e.getMessage());
		}
		catch (final BadPaddingException e)
		{
			Log.e(CIPHER_HELPER_TAG, e.getMessage(), e);
			throw new CipherException(e.getMessage());
		}
	}

	protected static byte[] decryptContent(final Cipher cipher, final byte[] encData, final int offset, final int length) throws CipherException
	{
		// update returns only whole decrypted blocks and may return null when the input does not
		// complete one. With padding, the last block is held back until doFinal.
		return cipher.update(encData, offset, length);
	}

}
