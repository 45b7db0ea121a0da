/*
 * Decrypts whole byte arrays in one step. The constructor starts the secure element service and
 * captures the current-date bytes once. Each getDecryptedBytes call builds a fresh
 * AESCipherProviderImpl from those values and the given encrypted key, then decrypts the array
 * with a single doFinal.
 */
package com.soldevia.security.cipher.impl;

import android.content.Context;

import com.soldevia.security.cipher.spi.CipherProvider;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.services.impl.SCService;
import com.soldevia.security.util.SecurityUtility;

import org.simalliance.openmobileapi.SEService;

public class ByteArrayDecryptorHelper
{

	private Context								context									= null;

	private SEService							seService								= null;

	private	boolean 					isHardwareBased	= false;

	private byte[]								currentDate							= null;

	public ByteArrayDecryptorHelper(final Context context, final boolean isHardwareBased)
	{
		this.context = context;
		this.seService = SCService.initService(context);
		this.currentDate = SecurityUtility.getCurrentDateBytes();
		this.isHardwareBased = isHardwareBased;
	}

	public byte[] getDecryptedBytes(final byte[] encByteArr, final byte[] encKey) throws SecurityException
	{
		// A new provider per call means the content key is decrypted again each time. A null
		// encByteArr throws NullPointerException only after that, when its length is read.
		final CipherProvider provider = new AESCipherProviderImpl(this.context, encKey, this.seService, this.currentDate, this.isHardwareBased);
		return provider.decryptDoFinal(encByteArr, 0, encByteArr.length);
	}

}
