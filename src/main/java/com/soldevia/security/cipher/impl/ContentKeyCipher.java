/*
 * Recovers a plain content key from its encrypted form by delegating to a KeyProvider chosen once
 * at construction. SAMKeyProvider is used when isHardwareBased is true and SWKeyProvider
 * otherwise, and both receive the context and the current-date bytes.
 */
package com.soldevia.security.cipher.impl;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.CipherException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.keyprovider.impl.SAMKeyProvider;
import com.soldevia.security.keyprovider.impl.SWKeyProvider;
import com.soldevia.security.keyprovider.spi.KeyProvider;
import com.soldevia.security.util.SecurityUtility;

import org.simalliance.openmobileapi.SEService;

class ContentKeyCipher
{
	private static final String	CONTENT_CIPHER_TAG	= "ContentCipher";

	private Context							context							= null;

	private KeyProvider					keyProvider	= null;


	protected ContentKeyCipher(final Context context, final SEService seService, final byte[] currentDate, final boolean isHardwareBased) throws SecurityException
	{
		this.context = context;

		if(isHardwareBased)
			this.keyProvider = new SAMKeyProvider(context, currentDate);
		else
			this.keyProvider = new SWKeyProvider(context, currentDate);

	}

	public byte[] decryptKey(final byte[] encKey) throws SecurityException
	{
		// Input whose SecurityUtility.length is zero is rejected here with CipherException before
		// the key provider is called.
		if (SecurityUtility.length(encKey) == 0)
		{
			Log.e(CONTENT_CIPHER_TAG, "Encrypted data cannot be null.");
			throw new CipherException("Encrypted data cannot be null.");
		}

		return this.keyProvider.decryptKey(encKey);

	}

}
