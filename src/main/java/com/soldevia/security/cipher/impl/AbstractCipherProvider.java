/*
 * Gives a default CipherProvider whose every operation throws SecurityException. A subclass
 * overrides only the operations it supports, and any other call fails instead of returning data.
 */
package com.soldevia.security.cipher.impl;

import com.soldevia.security.cipher.spi.CipherProvider;
import com.soldevia.security.exceptions.SecurityException;

abstract class AbstractCipherProvider implements CipherProvider
{

	public AbstractCipherProvider()
	{
	}

	/**
	 * AESCipherProviderImpl does not override this method, so on that provider it always throws.
	 */
	@Override
	public byte[] decryptReEncryptKey(final byte[] encData) throws SecurityException
	{
		throw new com.soldevia.security.exceptions.SecurityException("Not allowed direct calling.");
	}

	@Override
	public byte[] decryptContent(final byte[] contentData, final int offset, final int length) throws SecurityException
	{
		throw new com.soldevia.security.exceptions.SecurityException("Not allowed direct calling.");
	}

	@Override
	public byte[] decryptDoFinal() throws SecurityException
	{
		throw new com.soldevia.security.exceptions.SecurityException("Not allowed direct calling.");
	}

	@Override
	public byte[] decryptDoFinal(final byte[] contentData, final int offset, final int length) throws SecurityException
	{
		throw new com.soldevia.security.exceptions.SecurityException("Not allowed direct calling.");
	}

}
