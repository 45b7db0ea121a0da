/*
 * Sends encrypt and decrypt commands to an applet on the first secure element reader through the
 * Open Mobile API. Each call opens a session, opens a logical channel to the applet by its AID,
 * and transmits one command built from a fixed header, a length byte, the data and an access code.
 * It then checks and strips the status word of the reply. The channel and session are closed in
 * finally on every path, so nothing stays open between calls.
 */
package com.soldevia.security.cipher.impl;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.SAMException;
import com.soldevia.security.samaccess.validate.impl.ValidateCodeProviderImpl;
import com.soldevia.security.samaccess.validate.spi.ValidateCodeProvider;

import java.io.IOException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

class SAMCipher
{
	private static final String	SAM_TAG	= "SAMCipher";

	/**
	 * AID of the SAM applet used to open the logical channel.
	 */
	private static final byte[]	CHANNEL_ADDRESS		= { (byte) 0xD2, 0x76, 0x00, 0x01, 0x18, 0x00, 0x02, (byte) 0xFF, 0x49, 0x50, 0x25, (byte) 0x89, (byte) 0xC0, 0x01, (byte) 0x9B, 0x01 };

	private static final byte[]	ENCRYPT_APDU_HEADER	= { (byte) 0x90, 0x30, 0x00, 0x00 };

	private static final byte[]	DECRYPT_APDU_HEADER	= { (byte) 0x90, 0x40, 0x00, 0x00 };

	/**
	 * Only the reader at this index is used, whatever other readers the service reports.
	 */
	private static final int	CARD_INDEX			= 0;

	private SEService			seService			= null;

	private ValidateCodeProvider	accessProvider	= null;

	private Context				context				= null;

	protected SAMCipher(final Context context, final SEService seService)
	{
		this.context = context;
		this.seService = seService;
		this.accessProvider = new ValidateCodeProviderImpl();
	}

	private Session openSAMSession(final Context context) throws SAMException
	{
		// Fails with SAMException when the service is null or reports no readers, so openSession
		// is never reached without a reader.
		if (this.seService == null)
			throw new SAMException("SAM is not initialized.");

		final Reader[] readers = this.seService.getReaders();

		if (readers.length < 1)
			throw new SAMException("No Readers found.");

		try
		{
			return readers[CARD_INDEX].openSession();
		}
		catch (final IOException exp)
		{
			Log.e(SAM_TAG, exp.getMessage(), exp);
			throw new SAMException(exp.getMessage());
		}
	}

	private void closeSAMSession(final Session session)
	{
		if (session != null)
			session.close();
	}

	protected byte[] decryptInSAM(final byte[] encData) throws SAMException
	{
		// The lock is a static string constant, so decryption calls are serialized across every
		// SAMCipher instance. encryptInSAM does not take this lock.
		synchronized (SAM_TAG)
		{
			Channel channel = null;
			Session session = null;
			try
			{
				session = openSAMSession(this.context);
				// IOExceptions from opening the channel or transmitting are wrapped below.
				// SAMExceptions from opening the session or parsing the reply pass through
				// unchanged, and finally still runs.
				channel = session.openLogicalChannel(CHANNEL_ADDRESS);

				final byte[] samReq = buildSAMRequest(encData, DECRYPT_APDU_HEADER);
				final byte[] samResp = channel.transmit(samReq);
				return parseSAMResponse(samResp);
			}
			catch (final IOException exp)
			{
				Log.e(SAM_TAG, exp.getMessage(), exp);
				throw new SAMException("Not able to decrypt content in SAM.", exp);
			}
			finally
			{
				// The channel is closed before its session, and either may be null when an earlier
				// step failed.
				if (channel != null)
				{
					channel.close();
				}
				closeSAMSession(session);
			}
		}
	}

	protected byte[] encryptInSAM(final byte[] plainData) throws SAMException
	{
		Channel channel = null;
		Session session = null;
		try
		{
			session = openSAMSession(this.context);
			channel = session.openLogicalChannel(CHANNEL_ADDRESS);

			final byte[] samReq = buildSAMRequest(plainData, ENCRYPT_APDU_HEADER);

			final byte[] samResp = channel.transmit(samReq);

			return parseSAMResponse(samResp);

		}
		catch (final IOException exp)
		{
			Log.e(SAM_TAG, exp.getMessage(), exp);
			throw new SAMException("Not able to encrypt content in SAM.", exp);
		}
		finally
		{
			if (channel != null)
			{
				channel.close();
			}
			closeSAMSession(session);
		}
	}

	/**
	 * Lays the command out as header, one length byte, data, then access code. For example, the
	 * 4-byte header, 16 data bytes and a 4-byte access code give a 25-byte array whose length byte
	 * is 20.
	 */
	private byte[] buildSAMRequest(final byte[] data, final byte[] header)
	{
		// The access code is fetched again for every request.
		final byte[] accessCodeBytes = this.accessProvider.getRequestAccessCode();

		final byte[] reqData = new byte[header.length + data.length + accessCodeBytes.length + 1];
		System.arraycopy(header, 0, reqData, 0, header.length);

		final byte encDataLen = (byte) data.length;
		// The length byte counts data plus access code and keeps only the low eight bits of that
		// sum.
		reqData[header.length] = (byte) (accessCodeBytes.length + encDataLen);
		System.arraycopy(data, 0, reqData, header.length + 1, data.length);
		// The access code starts right after the data, at header.length + 1 + data.length.
		System.arraycopy(accessCodeBytes, 0, reqData, data.length + header.length + 1, accessCodeBytes.length);

		return reqData;
	}

	private byte[] parseSAMResponse(final byte[] response) throws SAMException
	{
		// A reply must end in 90 00, the ISO 7816 success status word; shorter or failing replies
		// throw. For example, 3 data bytes followed by 90 00 yield those 3 bytes, and a bare 90 00
		// yields an empty array.
		if (response.length < 2 || response[response.length - 2] != (byte) 0x90 || response[response.length - 1] != 0x00)
			throw new SAMException("Unknown SAM response.");

		final byte[] parsedRes = new byte[response.length - 2]; // drop the trailing 2-byte status word
		System.arraycopy(response, 0, parsedRes, 0, parsedRes.length);

		return parsedRes;
	}

}
