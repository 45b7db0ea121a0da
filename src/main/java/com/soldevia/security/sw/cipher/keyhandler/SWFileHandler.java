/*
 * Reads and patches the SW key file, which has a fixed layout on external storage: bytes 0-15 hold
 * the CBC IV, bytes 16-47 the 32-byte hash of the key that encrypts the file, and bytes 48 onward
 * the encrypted block. The getters slice these regions out of a byte array already read by
 * getSWKeyFileBytes. The replace methods overwrite one region in place through a RandomAccessFile
 * opened on the same path. Callers read the whole file, check a key against the stored hash, and
 * only then decrypt; the writes never touch the IV.
 */
package com.soldevia.security.sw.cipher.keyhandler;

import android.util.Log;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.util.SecurityUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class SWFileHandler {

	private static final String LOG_TAG = "SWFileHandler";

	/**
	 * This method returns the bytes of the SW Key file.
	 * 
	 * @return byte array of the SW Key File.
	 * @throws SecurityException
	 */
	public static byte[] getSWKeyFileBytes() throws SecurityException {
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(getSWFilePath());
			// The buffer is sized from available() and filled by a single read call.
			byte[] fileContent = new byte[fileInputStream.available()];
			fileInputStream.read(fileContent);
			fileInputStream.close();
			return fileContent;
		} catch (FileNotFoundException fnfe) {
			Log.e(LOG_TAG, "SWKey File Not Found");
			throw new SecurityException("SWKey File Not Found", fnfe);
		} catch (IOException ioe) {
			Log.e(LOG_TAG, "Cannot Read SWKey File contents");
			throw new SecurityException("Cannot Read SWKey File contents", ioe);
		}
	}

	/**
	 * This method gives the path of the secure file that needs to be stored in
	 * the SD Card of the device.
	 * 
	 * @return the path of the SW Key file.
	 */
	private static String getSWFilePath() {
		String swFilePath = "/mnt/sdcard/SWKey.key";
		return swFilePath;
	}

	/**
	 * This method replaces the hash of the secure file sequence of the file key
	 * that is used to encrypt the SW File.
	 * 
	 * @param hashBytes
	 * @throws SecurityException
	 */
	public static void replaceFileKeyHash(byte[] hashBytes) throws SecurityException {
		// Offset 16 starts the 32-byte hash region, so a 32-byte hash replaces it exactly without
		// reaching the block at 48.
		int seekPostion = 16;
		replaceBlock(hashBytes, seekPostion);
	}

	/**
	 * This method replaces the encrypted block of bytes from the secure file.
	 * 
	 * @param encryptedBlock
	 * @throws SecurityException
	 */
	public static void replaceEncryptedBlock(byte[] encryptedBlock) throws SecurityException {
		// The file is never truncated, so the new block must be the same length as the one it
		// overwrites for getEncryptedBlockFromByteArray to return it alone.
		int seekPostion = 48;
		replaceBlock(encryptedBlock, seekPostion);
	}

	/**
	 * This method replaces the specified block of bytes at the specified index
	 * of the secure file.
	 * 
	 * @param block
	 * @param seekPostion
	 * @throws SecurityException
	 */
	private static void replaceBlock(byte[] block, int seekPostion) throws SecurityException {
		RandomAccessFile randFile = null;
		try {
			File file = new File(getSWFilePath());
			// Mode "rw" creates the file if it is absent and overwrites bytes in place rather than
			// truncating.
			randFile = new RandomAccessFile(file, "rw");
			randFile.seek(seekPostion);
			randFile.write(block, 0, block.length);
		} catch (IOException ioe) {
			Log.e(LOG_TAG, ioe.getMessage(), ioe);
			throw new SecurityException(ioe.getMessage(), ioe);
		} finally {
			if (randFile != null) {
				try {
					// Closing happens in finally so the handle is released after both a successful
					// and a failed write; a failure while closing also surfaces as a
					// SecurityException.
					randFile.close();
				} catch (IOException ioe) {
					Log.e(LOG_TAG, ioe.getMessage(), ioe);
					throw new SecurityException(ioe.getMessage(), ioe);
				}
			}
		}

	}

	/**
	 * This method gives the encrypted Block of the secure file from the
	 * original file byte array.
	 * 
	 * @param fileContent
	 */
	public static byte[] getEncryptedBlockFromByteArray(byte[] fileContent) {
		// Everything past byte 48 is the block, so an 80-byte file gives 32 bytes; a file shorter
		// than 48 bytes makes the length negative and the allocation throws.
		int encryptedBlockLength = fileContent.length - 48;
		byte[] encrytedFileContent = new byte[encryptedBlockLength];
		System.arraycopy(fileContent, 48, encrytedFileContent, 0, encryptedBlockLength);
		return encrytedFileContent;
	}

	/**
	 * This method gives the IV of the secure file from the original file byte
	 * array.
	 * 
	 * @param fileContent
	 */
	public static byte[] getInitialVectorFromByteArray(byte[] fileContent) {
		byte[] initialVector = new byte[16];
		System.arraycopy(fileContent, 0, initialVector, 0, 16);
		return initialVector;
	}

	/**
	 * This method gives the fileKeyHash of the secure file from the original
	 * file byte array.
	 * 
	 * @param fileContent
	 * @return
	 */
	public static byte[] getFileKeyHashFromByteArray(byte[] fileContent) {
		byte[] fileKeyHash = new byte[32];
		System.arraycopy(fileContent, 16, fileKeyHash, 0, 32);
		return fileKeyHash;
	}

	/**
	 * This method is used to validate the SWKeyfile and a SWFileKey. * it hash
	 * the swFileKey using SHA-256 and compares it to the hash in file.
	 * 
	 * @param swFileKey
	 *            - the file key for SW file which is secure
	 * @param fileContent
	 *            - the content of Secure file as byte[]
	 * @return true/false
	 * @throws SecurityException
	 */
	public static boolean validateSWFileKey(byte[] swFileKey, byte[] fileContent) throws SecurityException {
		byte[] byteArrayFileKeyHash = getFileKeyHashFromByteArray(fileContent);
		byte[] fileKeyHash = SecurityUtility.hashSHA2(swFileKey);
		// Arrays.equals also compares lengths, so a hash of any length other than the stored 32
		// bytes never matches.
		return Arrays.equals(fileKeyHash, byteArrayFileKeyHash);
	}
}
