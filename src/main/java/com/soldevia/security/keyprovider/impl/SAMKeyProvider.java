/*
 * Adapts ContentSAMCipher to the KeyProvider interface. The constructor builds one cipher from the
 * context and currentDate, and every decryptKey call is passed to that same instance.
 */
package com.soldevia.security.keyprovider.impl;

import android.content.Context;

import com.soldevia.security.exceptions.SAMException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.keyprovider.spi.KeyProvider;
import com.soldevia.security.sam.cipher.ContentSAMCipher;

public class SAMKeyProvider implements KeyProvider{

	private ContentSAMCipher contentSAMCipher;

	public SAMKeyProvider(Context ctx, byte[] currentDate) throws SecurityException {
		// A SecurityException from the cipher constructor propagates, so no provider is created
		// without a cipher.
		contentSAMCipher = new ContentSAMCipher(ctx, currentDate);
	}

	@Override
	public byte[] decryptKey(byte[] keyToBeDecrypted) throws SAMException, SecurityException{
		return contentSAMCipher.decryptKey(keyToBeDecrypted);
	}
}
