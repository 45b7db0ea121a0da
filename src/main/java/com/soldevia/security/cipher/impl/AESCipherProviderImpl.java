/*
 * Decrypts content with AES in CBC mode with PKCS5 padding, under a content key recovered from its
 * encrypted form when the object is built. The constructor hands the encrypted key to
 * ContentKeyCipher, turns the plain key bytes into a Key with KeyBuilder, and keeps one
 * decrypt-mode Cipher for the life of the object. Callers either stream with decryptContent and
 * finish with decryptDoFinal, or pass a whole buffer to the three-argument decryptDoFinal.
 * decryptReEncryptKey keeps the base-class behaviour, so it always throws.
 */
package com.soldevia.security.cipher.impl;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.sam.keyprovider.KeyBuilder;
import com.soldevia.security.util.SecurityUtility;

import javax.crypto.Cipher;

import org.simalliance.openmobileapi.SEService;

public class AESCipherProviderImpl extends AbstractCipherProvider
{
	private static final String	ALGO_TRANSFORMATION	= "AES/CBC/PKCS5Padding";

	private static final String	INITIAL_VECTOR			= "9788e8c40bcb4efc5af730ea9888f63a";

	/**
	 * Stateful: bytes fed through decryptContent stay buffered in this cipher until a
	 * decryptDoFinal call completes the message.
	 */
	private Cipher							cipher							= null;

	public AESCipherProviderImpl(final Context context, final byte[] encKey, final SEService seService, final byte[] currentDate, final boolean isHardwareBased) throws SecurityException
	{
		final ContentKeyCipher contentKeyCipher = new ContentKeyCipher(context, seService, currentDate, isHardwareBased);
		final byte[] randomKey = contentKeyCipher.decryptKey(encKey);

		// The IV is the hex constant decoded to bytes, so every instance starts from the same IV.
		this.cipher = CipherHelper.getCipherObject(ALGO_TRANSFORMATION, new KeyBuilder().buildKey(randomKey), SecurityUtility.decodeBase16(INITIAL_VECTOR), Cipher.DECRYPT_MODE);
	}

	@Override
	public byte[] decryptContent(final byte[] contentData, final int offset, final int length) throws SecurityException
	{
		return CipherHelper.decryptContent(this.cipher, contentData, offset, length);
	}

	@Override
	public byte[] decryptDoFinal() throws SecurityException
	{
		return CipherHelper.decryptDoFinal(this.cipher);
	}

	@Override
	public byte[] decryptDoFinal(final byte[] contentData, final int offset, final int length) throws SecurityException
	{
		// The elapsed milliseconds are logged at info level only for this whole-buffer path, not
		// for streamed calls.
		final long startTime = System.currentTimeMillis();
		final byte[] ret = CipherHelper.decryptDoFinal(this.cipher, contentData, offset, length);
		final long endTime = System.currentTimeMillis();

		Log.i("DATA_DECRYPTION-->", "" + (endTime - startTime));
		return ret;
	}

}
