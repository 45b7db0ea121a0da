/*
 * Adapts ContentSWCipher to the KeyProvider interface. The constructor builds one cipher from the
 * context and currentDate, and every decryptKey call is passed to that same instance.
 */
package com.soldevia.security.keyprovider.impl;

import android.content.Context;

import com.soldevia.security.exceptions.SAMException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.keyprovider.spi.KeyProvider;
import com.soldevia.security.sw.cipher.ContentSWCipher;

public class SWKeyProvider implements KeyProvider{

	private ContentSWCipher contentSWCipher;

	public SWKeyProvider(Context ctx, byte[] currentDate) throws SecurityException {
		// A SecurityException from the cipher constructor propagates, so no provider is created
		// without a cipher.
		contentSWCipher = new ContentSWCipher(ctx, currentDate);
	}

	@Override
	public byte[] decryptKey(byte[] keyToBeDecrypted) throws SAMException, SecurityException{
		return contentSWCipher.decryptKey(keyToBeDecrypted);
	}
}
