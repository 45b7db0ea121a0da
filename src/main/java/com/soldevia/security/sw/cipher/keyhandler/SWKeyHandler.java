/*
 * Reads, checks and updates the decrypted contents of the SW key file. Every public path that
 * decrypts starts at getSWDecryptedBlock, which reads the file, checks the given file key against
 * the stored hash and decrypts the block with the file's IV. The 28-byte plain block holds the SW
 * key at 0-15, a server date at 16-21 and a last-access date at 22-27. Methods that change a date
 * edit the block in memory, re-encrypt it under the same IV and key, and write it back at offset
 * 48. Each date is stored as three 2-byte values: day, month, year.
 */
package com.soldevia.security.sw.cipher.keyhandler;

import android.content.Context;

import com.soldevia.security.exceptions.LicenseExpiredException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.keyderivations.DerivedKeys;
import com.soldevia.security.sw.cipher.helper.SWKeyCipher;
import com.soldevia.security.util.SecurityUtility;

import java.util.Arrays;
import java.util.Calendar;

public class SWKeyHandler {

	private static final String LOG_TAG = "SWKeyHandler";
	private static final int DEFAULT_TIME = 0;
	private Context context = null;
	private SWKeyCipher swKeyCipher = null;

	public SWKeyHandler(final Context context, final SWKeyCipher swKeyCipher) {
		this.context = context;
		this.swKeyCipher = swKeyCipher;
	}

	/**
	 * This method decrypts the SW File with the File Key passed and returns the
	 * SW Key from the File.
	 * 
	 * @param swFileKey
	 *            - the file Key with which the SW File is encrypted.
	 * @return -The calling Key
	 * @throws SecurityException
	 */
	public byte[] getSWKey(final byte[] swFileKey) throws SecurityException {
		byte[] decryptedBlock = getSWDecryptedBlock(swFileKey);
		// The date check runs before the stamp is written, so a clock set earlier than the stored
		// last access throws while the file still holds the later date; in the reverse order the
		// stamp would first be overwritten with the earlier date and the next call would pass.
		checkCurrentDateValidity(decryptedBlock);
		saveLastAccessToFile(decryptedBlock, SecurityUtility.getCurrentDateBytes(),
				swFileKey);
		// saveLastAccessToFile may have changed bytes 22-27 of decryptedBlock in place, but the
		// key at bytes 0-15 is untouched.
		return getSWKeyFromBlock(decryptedBlock);
	}

	/**
	 * This method decrypts the SW File with the File Key passed and returns the
	 * SW Key from the File.
	 * 
	 * @param swFileKey
	 *            - the file Key with which the SW File is encrypted.
	 * @return -The calling Key
	 * @throws SecurityException
	 */
	public byte[] getSWKeyForChallenge(final byte[] swFileKey)
			throws SecurityException {
		// Unlike getSWKey, this neither checks the device date nor updates the last-access stamp,
		// so it leaves the file unchanged.
		byte[] decryptedBlock = getSWDecryptedBlock(swFileKey);
		return getSWKeyFromBlock(decryptedBlock);
	}

	/**
	 * This method reads the SW Key bytes from File and sets the Server Date in
	 * the SW file.
	 * 
	 * @param swFileKey
	 *            The SW File Key.
	 * @param serverDate
	 *            The Server Date
	 * @return
	 * @throws SecurityException
	 */
	public byte[] getSWKeyAndSetServerDate(final byte[] swFileKey,
			final byte[] serverDate) throws SecurityException {
		byte[] decrytedBlock = getSWDecryptedBlock(swFileKey);
		// Writes both the server date and today's date as last access, re-encrypted under the same
		// file key.
		saveServerDateToFile(decrytedBlock, serverDate, swFileKey);

		return getSWKeyFromBlock(decrytedBlock);
	}

	/**
	 * This method returns the derived calling Key.
	 * 
	 * @param swFileKey
	 *            The SW File Key.
	 * @return
	 * @throws SecurityException
	 */
	public byte[] getSWDerivedKey(final byte[] swFileKey)
			throws SecurityException {
		byte[] swKey = getSWKey(swFileKey);
		// This runs the full getSWKey path, so the date check and the stamp update also happen
		// here.
		return DerivedKeys.getDerivedKey(context, swKey);
	}

	/**
	 * This method returns the Server Date from the SW File.
	 * 
	 * @param swFileKey
	 *            - the SW File Key.
	 * @return - the Server Date
	 * @throws SecurityException
	 */
	public byte[] getSWServerDate(final byte[] swFileKey)
			throws SecurityException {
		byte[] decryptedBlock = getSWDecryptedBlock(swFileKey);
		return getServerDateFromBlock(decryptedBlock);
	}

	/**
	 * This method returns the Hash of the SW File.
	 * 
	 * @return -the Hash of the SW File Key
	 * @throws SecurityException
	 */
	public byte[] getSWFileHash() throws SecurityException {
		// Reads only the stored hash region; no key is needed and nothing is decrypted.
		byte[] fileContent = SWFileHandler.getSWKeyFileBytes();
		return SWFileHandler.getFileKeyHashFromByteArray(fileContent);
	}

	/**
	 * This method re-encrypts the SW File with the derived file key passed.
	 * 
	 * @param swFileKey
	 *            - the file Key with which the SW File is encrypted.
	 * @param derivedKey
	 *            - the derived file key with which the SW File is re-encrypted.
	 * @throws SecurityException 
	 */
	public void encryptSWFileWithDerivedKey(final byte[] swFileKey,
			final byte[] derivedKey) throws SecurityException {
		// Decrypting with the old key first also validates it, so a wrong swFileKey throws before
		// anything is written.
		byte[] decryptedBlock = getSWDecryptedBlock(swFileKey);
		byte[] fileContent = SWFileHandler.getSWKeyFileBytes();
		byte[] initialVector = SWFileHandler
				.getInitialVectorFromByteArray(fileContent);
		// The IV stays the one already in the file; only the key changes.
		byte[] encryptedBlock = swKeyCipher.encryptBlock(
				decryptedBlock, initialVector, derivedKey);
		byte[] derivedFileKeyHash = SecurityUtility
				.hashSHA2(derivedKey);
		// The block is written before the hash; once both writes succeed only derivedKey passes
		// validateSWFileKey, and swFileKey no longer does.
		SWFileHandler.replaceEncryptedBlock(encryptedBlock);
		SWFileHandler.replaceFileKeyHash(derivedFileKeyHash);

	}

	/**
	 * This method decrypts the SW File with the File Key passed. * @param
	 * swFileKey - the file Key with which the SW File is encrypted.
	 * 
	 * @return -The byte array from the SW file.
	 * @throws SecurityException
	 */
	private byte[] getSWDecryptedBlock(final byte[] swFileKey)throws SecurityException {
		byte[] fileContent = SWFileHandler.getSWKeyFileBytes();
		byte[] EncryptedBlock = SWFileHandler
				.getEncryptedBlockFromByteArray(fileContent);
		byte[] initialVector = SWFileHandler
				.getInitialVectorFromByteArray(fileContent);
		// Validation comes before decryption, so a wrong key fails here with this message instead
		// of reaching the cipher with a key that does not match the block.
		if (!SWFileHandler.validateSWFileKey(swFileKey, fileContent)) {
			throw new SecurityException("SW File Key is not valid");
		}
		return swKeyCipher.decryptBlock(EncryptedBlock, initialVector,
				swFileKey);
	}

	/**
	 * This method compares the last access date of the file and the date
	 * obtained from the OS and throw exception if date has been tampered.
	 * 
	 * @param decrytedBlock
	 * @throws SecurityException
	 */
	private void checkCurrentDateValidity(final byte[] decrytedBlock)
			 throws SecurityException {
		byte[] lastAccessBytes = getLastAccessDateFromBlock(decrytedBlock);

		// The six date bytes are read as three shorts at offsets 0, 2 and 4, so block bytes 22-23,
		// 24-25 and 26-27 give the day, month and year.
		short Day = getDateValues(lastAccessBytes, 0);
		short Month = getDateValues(lastAccessBytes, 2);
		short Year = getDateValues(lastAccessBytes, 4);

		long lastAccessDate = getTimeInMillis(Day, Month, Year);
		long currentDate = SecurityUtility.getCurrentTime();

		// Only a current time earlier than the stored date fails; the same time or a later one
		// passes.
		if (currentDate < lastAccessDate) {
			throw new LicenseExpiredException(
					"The device time is inconsistent.");
		}
	}

	/**
	 * This method returns the day,month,year value in short based on the offset
	 * from server date in a byte array.
	 * 
	 * @param serverDate
	 * @param offset
	 * @return
	 */
	private short getDateValues(final byte[] serverDate, final int offset) {
		byte[] dateBytes = new byte[2];
		// Copies two bytes starting at offset; convertBytesToShort decides their byte order.
		System.arraycopy(serverDate, offset, dateBytes, 0, dateBytes.length);

		return SecurityUtility.convertBytesToShort(dateBytes);
	}

	/**
	 * This method returns the time in Mili seconds for the given date.
	 * 
	 * @param Day
	 * @param Month
	 * @param Year
	 * @return
	 * @throws SecurityException
	 */
	private long getTimeInMillis(final short Day, final short Month, final short Year)
			throws SecurityException {
		Calendar cal = Calendar.getInstance();
		// Hours, minutes and seconds are set to zero, giving midnight of that date in the default
		// time zone; the millisecond field keeps whatever value Calendar.getInstance held.
		cal.set(Year, Month, Day, DEFAULT_TIME, DEFAULT_TIME, DEFAULT_TIME);
		return cal.getTimeInMillis();

	}

	/**
	 * This method returns the SW Key from the block byte array.
	 * 
	 * @param blockBytes
	 * @return
	 */
	private byte[] getSWKeyFromBlock(final byte[] blockBytes) {
		// SW Key is in block from index 0 to 15
		return getIndexedDataFromBlock(blockBytes, 0, 16);
	}

	/**
	 * This method returns the Server Date from the block byte array.
	 * * @param blockBytes
	 * 
	 * @return
	 */
	private byte[] getServerDateFromBlock(final byte[] blockBytes) {
		// Server Date is in block from index 16 to 21
		return getIndexedDataFromBlock(blockBytes, 16, 6);
	}

	/**
	 * This method returns the Local date from block byte array.
	 * 
	 * @param blockBytes
	 * @return
	 */
	private byte[] getLastAccessDateFromBlock(final byte[] blockBytes) {
		// Last Access Date is in block from index 22 to 27
		return getIndexedDataFromBlock(blockBytes, 22, 6);
	}

	/**
	 * This method sets the Server Date to the blockBytes and return the block
	 * bytes.
	 * 
	 * @param block
	 * @param serverDate
	 * @return
	 */
	private byte[] setServerDateToBlock(final byte[] block, final byte[] serverDate) {
		byte[] blockWithServerDate = new byte[28];
		// block.length must be at most 28 or arraycopy throws; a shorter block leaves its trailing
		// bytes zero.
		System.arraycopy(block, 0, blockWithServerDate, 0, block.length);
		// Server Date will be set in the block from index 16 to 21
		setDataInBlock(blockWithServerDate, serverDate, 16, 6);
		return blockWithServerDate;
	}

	/**
	 * This method sets the Local Access Date to the blockBytes and return the
	 * block bytes.
	 * 
	 * @param blockBytes
	 * @param lastAccessDate
	 * @return
	 */
	private byte[] setLastAccessDateToBlock(final byte[] blockBytes,
			final byte[] lastAccessDate) {
		// Last Access Date will be set in the block from index 22 to 27
		setDataInBlock(blockBytes, lastAccessDate, 22, 6);
		// Unlike setServerDateToBlock, this writes into the caller's array and returns the same
		// reference.
		return blockBytes;
	}

	/**
	 * This method returns the data of a byte array from the index passed.
	 * 
	 * @param bytes
	 * @param index
	 * @param length
	 * @return
	 */
	private byte[] getIndexedDataFromBlock(final byte[] bytes, final int index,
			final int length) {
		byte[] data = new byte[length];
		System.arraycopy(bytes, index, data, 0, length);
		return data;
	}

	/**
	 * This method sets the data in blockBytes at the specified index and of
	 * specified length and returns the block bytes.
	 * 
	 * @param blockBytes
	 * @param data
	 * @param index
	 * @param length
	 * @return
	 */
	private byte[] setDataInBlock(final byte[] blockBytes, final byte[] data,
			final int index, final int length) {
		// data must hold at least length bytes and blockBytes must extend to index + length, or
		// arraycopy throws.
		System.arraycopy(data, 0, blockBytes, index, length);
		return blockBytes;
	}

	/**
	 * This method writes the serverDate to file and calls encryption for it.
	 * 
	 * @param decrytedBlock
	 * @param serverDate
	 * @throws SecurityException
	 */
	private void saveServerDateToFile(final byte[] decrytedBlock,
			final byte[] serverDate, final byte[] swFileKey)
			 throws SecurityException {
		// The inner call copies into a new 28-byte array, so decrytedBlock itself is left
		// unchanged.
		byte[] newBytes = setLastAccessDateToBlock(
				setServerDateToBlock(decrytedBlock, serverDate),
				SecurityUtility.getCurrentDateBytes());
		// The file is read again only to reuse its IV.
		byte[] fileContent = SWFileHandler.getSWKeyFileBytes();
		byte[] initialVector = SWFileHandler
				.getInitialVectorFromByteArray(fileContent);
		byte[] encryptedBlock = swKeyCipher.encryptBlock(
				newBytes, initialVector, swFileKey);
		SWFileHandler.replaceEncryptedBlock(encryptedBlock);
	}

	/**
	 * This method checks if the file has been accessed today else write the new
	 * date and re-encrypts the block.
	 * 
	 * @param decrytedBlock
	 * @param currentDate
	 * @param swFileKey
	 * @throws SecurityException
	 */
	private void saveLastAccessToFile(final byte[] decrytedBlock,
			final byte[] currentDate, final byte[] swFileKey)
			throws SecurityException {
		byte[] lastAccessDate = getLastAccessDateFromBlock(decrytedBlock);
		// When the stored date already equals today's bytes nothing is written, so repeated calls
		// on one date cost no re-encryption and no file write.
		if (!Arrays.equals(lastAccessDate, currentDate)) {
			// This edits decrytedBlock in place, so the caller's array now carries the new date.
			byte[] newBytes = setLastAccessDateToBlock(decrytedBlock,
					currentDate);
			byte[] fileContent = SWFileHandler.getSWKeyFileBytes();
			byte[] initialVector = SWFileHandler
					.getInitialVectorFromByteArray(fileContent);
			byte[] encryptedBlock = swKeyCipher.encryptBlock(
					newBytes, initialVector, swFileKey);
			SWFileHandler.replaceEncryptedBlock(encryptedBlock);
		}
	}

}
