/*
 * Decrypts key data with a retailer key that is itself stored encrypted. The constructor
 * hex-decodes the encoded key constant, has SAMCipher decrypt it in the secure element, wraps the
 * result as an AES key and initialises an AES/ECB/NoPadding decrypt cipher without an IV.
 * decryptKey then runs every input through that one cipher.
 */
package com.soldevia.security.cipher.impl;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.CipherException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.util.SecurityUtility;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.simalliance.openmobileapi.SEService;

public class RKDecryptor
{
	private static final String	RETAILER_TAG				= "RetailerDecryptor";

	private static final String	RETAILER_TRANSFORMATION	= "AES/ECB/NoPadding";

	private static final String	KEY_ALGORITHM			= "AES";

	/*------------------------- Assign Encoded Retailer Key -------------------------*/

	private static final String	RETAILER_KEY		= "";

	private Cipher				retailerCipher		= null;

	private Context				context				= null;

	protected RKDecryptor(final Context context, final SEService seService) throws SecurityException
	{
		this.context = context;
		this.retailerCipher = CipherHelper.getCipherObject(RETAILER_TRANSFORMATION, getRetailerKey(seService), null, Cipher.DECRYPT_MODE);
	}

	protected byte[] decryptKey(final byte[] encData) throws CipherException
	{
		if (encData == null)
		{
			Log.e(RETAILER_TAG, "Encrypted data cannot be null.");
			throw new CipherException("Encrypted data cannot be null.");
		}

		// Without padding the output is as long as the input; for example, 32 bytes in gives 32
		// bytes out. Input whose length is not a multiple of 16 fails as CipherException.
		return CipherHelper.decryptDoFinal(retailerCipher, encData, 0, encData.length);
	}

	private Key getRetailerKey(final SEService seService) throws SecurityException
	{
		final SAMCipher samCipher = new SAMCipher(this.context, seService);
		final byte[] encRetailerKey = SecurityUtility.decodeBase16(RETAILER_KEY);
		final byte[] retailerKey = samCipher.decryptInSAM(encRetailerKey);

		// SecretKeySpec does not check the key length, so a length other than 16, 24 or 32 bytes
		// fails only when the cipher is initialised.
		return new SecretKeySpec(retailerKey, KEY_ALGORITHM);

	}

}
