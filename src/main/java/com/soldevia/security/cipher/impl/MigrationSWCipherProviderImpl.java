/*
 * Migrates encrypted key data through a MigrationSWCipher built from the context, the encrypted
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
import com.soldevia.security.sw.cipher.MigrationSWCipher;

public class MigrationSWCipherProviderImpl implements MigrationCipherProvider
{
	private static final String			MIGRATION_ERROR	= "MigrationError";

	private MigrationSWCipher	swCipher				= null;

	public MigrationSWCipherProviderImpl(final Context context, final byte[] encRetailerKey, boolean initialMigration) throws SecurityException
	{
		this.swCipher = new MigrationSWCipher(context, encRetailerKey, initialMigration);
	}

	public byte[] migrateKey(final byte[] encKeyData) throws SecurityException
	{
		byte[] migratedKey = null;
		try
		{
			migratedKey = this.swCipher.migrateKey(encKeyData);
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
		this.swCipher.purgeMigrationKey();
	}

}
