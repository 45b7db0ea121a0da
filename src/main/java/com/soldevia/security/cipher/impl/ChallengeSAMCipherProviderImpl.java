/*
 * Encrypts and decrypts challenge data by passing each call straight to one ChallengeSAMCipher,
 * created from the context at construction. It adds no checks, buffering or error mapping, so
 * exceptions from the SAM cipher reach the caller unchanged.
 */
package com.soldevia.security.cipher.impl;

import android.content.Context;

import com.soldevia.security.cipher.spi.ChallengeCipherProvider;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.sam.cipher.ChallengeSAMCipher;

public class ChallengeSAMCipherProviderImpl implements ChallengeCipherProvider
{
	private ChallengeSAMCipher	samCipher	= null;

	public ChallengeSAMCipherProviderImpl(final Context context)
	{
		this.samCipher = new ChallengeSAMCipher(context);
	}

	@Override
	public byte[] encrypt(final byte[] plainData) throws SecurityException
	{
		return this.samCipher.encryptChallengeInSAM(plainData);
	}

	@Override
	public byte[] decrypt(final byte[] encData) throws SecurityException
	{
		return this.samCipher.decryptChallengeInSAM(encData);
	}

}
