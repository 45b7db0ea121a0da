/*
 * Declares what a cipher mode offers: decrypting a file with a given key, encrypting a file's
 * contents, and encrypting a byte array. ChiperModeDES implements it; its keyless getData,
 * getTabData and decryptData are not part of this contract.
 */
package com.velvinor.security.modes;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface InterfaceChiperMode {

	/**
	 * Returns the decrypted contents of the file at inputFile.
	 */
	public byte[] getData(String inputFile, byte[] keyvalue)
			throws FileNotFoundException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			InvalidKeySpecException, InvalidAlgorithmParameterException,
			IOException, IllegalBlockSizeException, BadPaddingException;

	/**
	 * In ChiperModeDES the file is left unchanged and the ciphertext is returned.
	 */
	public byte[] encryptFile(String inputFile, byte[] keyvalue)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidKeySpecException,
			InvalidAlgorithmParameterException, IOException,
			IllegalBlockSizeException, BadPaddingException;

	/**
	 * Works purely in memory and returns a new ciphertext array.
	 */
	public byte[] encryptData(byte[] pdata, byte[] keyvalue)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidKeySpecException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException;
}
