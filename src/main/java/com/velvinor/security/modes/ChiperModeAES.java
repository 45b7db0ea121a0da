/*
 * Encrypts and decrypts files with AES under the key from VelvinorKeyGenerator. encryptFile reads
 * the whole file and encrypts it with the AES/OFB transformation. It returns the cipher's IV
 * followed by the ciphertext. getData reverses that layout: it takes the IV from the head of the
 * file and streams the rest through a CipherOutputStream into memory. The decryptVideo overloads
 * decrypt a whole file with a plain "AES" cipher into a temporary file and return its path. All of
 * these read through doCopy, which closes both of its streams.
 */
package com.velvinor.security.modes;

import com.velvinor.security.VelvinorKeyGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class ChiperModeAES implements InterfaceChiperMode {

    /**
     * Shared by getData and encryptFile, which must use the same transformation because one writes
     * the IV-plus-ciphertext layout that the other reads.
     */
    private String ALGO_CODE = "AES/OFB/PKCS5PADDING";	//CBC,OFB mode//Default = ECB
    

    public byte[] getData(String inputFile)
            throws FileNotFoundException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            InvalidKeySpecException, InvalidAlgorithmParameterException,
            IOException {
        File encryptedFile = new File(inputFile);
        FileInputStream fileIn = new FileInputStream(encryptedFile);
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        Cipher cipher = Cipher.getInstance(ALGO_CODE);
        SecretKeySpec keySpec = new SecretKeySpec(
                VelvinorKeyGenerator.getEncryptionDecrytionKey(), "AES");
        // The IV buffer is one cipher block long (16 bytes for AES), matching the cipher.getIV()
        // bytes that encryptFile writes first.
        byte[] iv = new byte[cipher.getBlockSize()];
        try {
            // Consuming the IV leaves the stream positioned at the first ciphertext byte, which is
            // where doCopy then continues reading.
            fileIn.read(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
        } catch (IOException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            fileIn.close();
            throw e;
        }
        CipherOutputStream cipherStream = new CipherOutputStream(bytesOut,
                cipher);
        // doCopy closes cipherStream, which finishes the cipher and flushes its last bytes into
        // bytesOut, so the byte array is complete only after this call.
        doCopy(fileIn, cipherStream);
        return bytesOut.toByteArray();
    }
    
    /**
     * Pumps input to output in 64-byte chunks until read returns -1, then flushes and closes both
     * streams, so callers hand over ownership of both. Closing a CipherOutputStream is what makes
     * the cipher emit its final block.
     */
    public static void doCopy(InputStream input, OutputStream output)
            throws IOException {
        byte[] bytes = new byte[64];
        int numBytes;
        while ((numBytes = input.read(bytes)) != -1) {
            output.write(bytes, 0, numBytes);
        }
        output.flush();
        output.close();
        input.close();
    }

    
	public String decryptVideo(String inputFile) throws InvalidKeyException,
	IOException, NoSuchAlgorithmException, NoSuchPaddingException 
	{
		Cipher cipher = Cipher.getInstance("AES");
		SecretKeySpec keySpec = new SecretKeySpec(VelvinorKeyGenerator.getEncryptionDecrytionKey(), "AES");
		// The temporary file goes in the default temp directory, and the caller receives its path
		// and must remove it.
		String fname = File.createTempFile("abc", "xyz").getAbsolutePath();	
		File encryptedFile = new File(inputFile);
		FileInputStream fileIn = new FileInputStream(encryptedFile);
		// No IV is passed; the cipher uses the provider defaults for "AES", and every byte of the
		// input file is fed to it as ciphertext.
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		FileOutputStream fileOut=new FileOutputStream(fname,false);   	
		CipherOutputStream cipherStream = new CipherOutputStream(fileOut,
		cipher);
		doCopy(fileIn, cipherStream);
		fileOut.close();
		return fname;
	}
	
    public byte[] encryptFile(String inputFile)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidKeySpecException,
            InvalidAlgorithmParameterException, IOException,
            IllegalBlockSizeException, BadPaddingException 
    {

		File plainFile = new File(inputFile);
		FileInputStream fileIn = new FileInputStream(plainFile);
		Cipher cipher = Cipher.getInstance(ALGO_CODE);
		SecretKeySpec keySpec = new SecretKeySpec(VelvinorKeyGenerator
				.getEncryptionDecrytionKey(), "AES");
		// No IV is supplied, so the cipher creates one during init, and cipher.getIV() reads it
		// back below.
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		// The buffer is sized from available() and filled by a single read; doFinal then encrypts
		// and pads it in one call.
		byte data[] = new byte[fileIn.available()];      	
		fileIn.read(data);
		data = cipher.doFinal(data);
		fileIn.close();
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		// Output layout: IV (one block) then ciphertext, which is exactly what getData expects.
		bytesOut.write(cipher.getIV());
		bytesOut.write(data);
		return bytesOut.toByteArray();
    }

	/**
	 * Behaves the same as the one-argument decryptVideo; isStream is never read.
	 */
	public String decryptVideo(String inputFile,Boolean isStream) throws InvalidKeyException, IOException, NoSuchAlgorithmException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES");
		SecretKeySpec keySpec = new SecretKeySpec(VelvinorKeyGenerator.getEncryptionDecrytionKey(), "AES");
		String fname = File.createTempFile("abc", "xyz").getAbsolutePath();	
		File encryptedFile = new File(inputFile);
		FileInputStream fileIn = new FileInputStream(encryptedFile);
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		FileOutputStream fileOut = new FileOutputStream(fname,false);   	
		CipherOutputStream cipherStream = new CipherOutputStream(fileOut, cipher);
		doCopy(fileIn, cipherStream);
		fileOut.close();
		return fname;
	}

	/**
	 * This method and the remaining interface methods below return null or do nothing in this
	 * class.
	 */
	public byte[] encryptData(byte[] pdata) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			InvalidKeySpecException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		return null;
	}

	public byte[] decryptData(byte[] pdata) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			InvalidKeySpecException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		return null;
	}

	public void initKey(byte[] key) {
	}

	public byte[] decryptData(byte[] pdata, byte[] keyvalue)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidKeySpecException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException {
		return null;
	}

	public byte[] encryptData(byte[] pdata, byte[] keyvalue)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidKeySpecException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException {
		return null;
	}

	public byte[] encryptFile(String inputFile, byte[] keyvalue)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidKeySpecException,
			InvalidAlgorithmParameterException, IOException,
			IllegalBlockSizeException, BadPaddingException {
		return null;
	}

	public byte[] getData(String inputFile, byte[] keyvalue)
			throws FileNotFoundException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			InvalidKeySpecException, InvalidAlgorithmParameterException,
			IOException, IllegalBlockSizeException, BadPaddingException {
		return null;
	}

     

}
