/*
 * Reads a file whole and runs its bytes through DES in CBC mode with PKCS5 padding, building a new
 * Cipher for every call. The key comes either from the caller or from VelvinorKeyGenerator, as the
 * licence key in getData or the device key in getTabData. Every public path ends in encryptData or
 * decryptData, which share getCipher. Results come back as byte arrays, and nothing is written to
 * disk.
 */
package com.velvinor.security.modes;

import com.velvinor.security.VelvinorKeyGenerator;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChiperModeDES implements InterfaceChiperMode {

	/**
	 * This transformation fixes the format of every file these methods read or produce.
	 */
	private String ALGO_CODE = "DES/CBC/PKCS5Padding";

	/** Decrypts a file with the licence key. */
	public byte[] getData(String inputFile)
			throws FileNotFoundException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			InvalidKeySpecException, InvalidAlgorithmParameterException,
			IOException, IllegalBlockSizeException, BadPaddingException {
		return getData(inputFile, VelvinorKeyGenerator.getEncryptionDecrytionKey());
	}

	/** Decrypts a file with the tablet's own key. */
	public byte[] getTabData(String inputFile)
			throws FileNotFoundException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			InvalidKeySpecException, InvalidAlgorithmParameterException,
			IOException, IllegalBlockSizeException, BadPaddingException {
		// Uses the same keyed read-and-decrypt path as getData; only the key source differs.
		return getData(inputFile, VelvinorKeyGenerator.getDeviceKey());
	}

	public byte[] getData(String inputFile, byte[] keyvalue)
			throws FileNotFoundException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			InvalidKeySpecException, InvalidAlgorithmParameterException,
			IOException, IllegalBlockSizeException, BadPaddingException {
		return decryptData(readFile(inputFile), keyvalue);
	}

	public byte[] encryptFile(String inputFile, byte[] keyvalue)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidKeySpecException,
			InvalidAlgorithmParameterException, IOException,
			IllegalBlockSizeException, BadPaddingException {
		// Returns the ciphertext without writing it anywhere. PKCS5 padding always adds 1 to 8
		// bytes, so 13 bytes in give 16 out and 16 in give 24.
		return encryptData(readFile(inputFile), keyvalue);
	}

	public byte[] encryptData(byte[] pdata, byte[] keyvalue)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidKeySpecException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException {
		return getCipher(Cipher.ENCRYPT_MODE, keyvalue).doFinal(pdata);
	}

	public byte[] decryptData(byte[] pdata, byte[] keyvalue)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidKeySpecException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException {
		// doFinal checks the padding, so input whose length is not a multiple of 8 raises
		// IllegalBlockSizeException, and a wrong key usually raises BadPaddingException.
		return getCipher(Cipher.DECRYPT_MODE, keyvalue).doFinal(pdata);
	}

	private Cipher getCipher(int mode, byte[] keyvalue)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidKeySpecException,
			InvalidAlgorithmParameterException {
		Cipher cipher = Cipher.getInstance(ALGO_CODE);
		// DESKeySpec uses the first 8 bytes of keyvalue and throws InvalidKeyException when fewer
		// are given.
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyvalue));
		cipher.init(mode, key, new IvParameterSpec(keyvalue));
		return cipher;
	}

	private byte[] readFile(String inputFile) throws IOException {
		FileInputStream fileIn = new FileInputStream(inputFile);
		byte[] data = new byte[fileIn.available()];
		fileIn.read(data);
		fileIn.close();
		return data;
	}
}
