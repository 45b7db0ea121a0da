/*
 * Migrates encrypted key data through a MigrationSAMCipher built from the context, the encrypted
 * retailer key and the initialMigration flag. migrateKey logs an UnknownSAMResponseException and
 * returns an empty array instead, so callers must check for length zero. Other SecurityExceptions
 * propagate, and purgeRetailerKey passes straight through to purgeMigrationKey.
 */
package com.soldevia.security.cipher.impl;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.cipher.spi.MigrationCipherProvider;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.exceptions.UnknownSAMResponseException;
import com.soldevia.security.sam.cipher.MigrationSAMCipher;

public class MigrationSAMCipherProviderImpl implements MigrationCipherProvider
{
	private static final String			MIGRATION_ERROR	= "MigrationError";

	private MigrationSAMCipher	samCipher				= null;

	public MigrationSAMCipherProviderImpl(final Context context, final byte[] encRetailerKey, boolean initialMigration) throws SecurityException
	{
		this.samCipher = new MigrationSAMCipher(context, encRetailerKey, initialMigration);
	}

	public byte[] migrateKey(final byte[] encKeyData) throws SecurityException
	{
		byte[] migratedKey = null;
		try
		{
			migratedKey = this.samCipher.migrateKey(encKeyData);
		}
		catch (final UnknownSAMResponseException exp)
		{
			Log.e(MIGRATION_ERROR, exp.getMessage(), exp);
			migratedKey = new byte[0];
		}

		return migratedKey;
	}

	@Override
	public void purgeRetailerKey() throws SecurityException
	{
		this.samCipher.purgeMigrationKey();
	}

}
