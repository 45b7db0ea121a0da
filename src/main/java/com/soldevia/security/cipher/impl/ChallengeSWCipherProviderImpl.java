/*
 * Encrypts and decrypts challenge data with a software key by passing each call straight to one
 * ChallengeSWCipher, built from the context at construction. It adds no checks or error mapping of
 * its own.
 */
package com.soldevia.security.cipher.impl;

import android.content.Context;

import com.soldevia.security.cipher.spi.ChallengeCipherProvider;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.sw.cipher.ChallengeSWCipher;

public class ChallengeSWCipherProviderImpl implements ChallengeCipherProvider
{
	private ChallengeSWCipher	swCipher	= null;

	public ChallengeSWCipherProviderImpl(final Context context)
	{
		this.swCipher = new ChallengeSWCipher(context);
	}

	@Override
	public byte[] encrypt(final byte[] plainData) throws SecurityException
	{
		return swCipher.encryptWithSWKey(plainData);
	}

	@Override
	public byte[] decrypt(final byte[] encData) throws SecurityException
	{
		return swCipher.decryptWithSWKey(encData);
	}

}
