/*
 * Encrypts files or byte arrays with a cipher object loaded by class name through reflection:
 * ChiperModeCustom for .mp4 files or when EncryptionMode is "custom", ChiperModeDES otherwise.
 * encryptFile writes the ciphertext to the output path and rethrows any failure after printing it,
 * while encryptData always uses DES and returns null on failure.
 */
package com.velvinor.security;

import com.velvinor.security.modes.InterfaceChiperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;

public class EncryptionUtil
{
	
	
	public String EncryptionMode="";
	private String encryptedFilePath;
	
	public String getEncryptedFilePath() {
		return encryptedFilePath;
	}
	public void setEncryptedFilePath(String encryptedFilePath) {
		this.encryptedFilePath = encryptedFilePath;
	}
	
	public void encryptFile(String inputFile,String outputFile,byte[] key) throws Exception{
		try
		{
			InterfaceChiperMode icm=null;
			// The extension test lowercases the name, so ".MP4" also selects the custom cipher.
			if(inputFile.toLowerCase().endsWith(".mp4") || EncryptionMode.equalsIgnoreCase("custom"))
			{
				Class<?> c = Class.forName("com.velvinor.security.modes.ChiperModeCustom");
				Constructor<?> cons = c.getConstructor();
				icm=(InterfaceChiperMode) cons.newInstance();
		
			}
			else
			{
				Class<?> c = Class.forName("com.velvinor.security.modes.ChiperModeDES");
				Constructor<?> cons = c.getConstructor();
				icm=(InterfaceChiperMode) cons.newInstance();
				
			}
			// A new cipher instance is built on every call; nothing is kept between files.
			byte[] data = icm.encryptFile(inputFile,key);
			
			File encryptedFile = new File(outputFile);
			// Existing content of the output file is replaced, not appended to.
			if(!encryptedFile.exists()){
				encryptedFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(encryptedFile);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
		}
		catch(Throwable e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	
	public byte[] encryptData(byte[] input,byte[] keyvalue){
		byte[] data = null;
		try
		{
			InterfaceChiperMode icm=null;
			Class<?> c = Class.forName("com.velvinor.security.modes.ChiperModeDES");
			Constructor<?> cons = c.getConstructor();
			icm=(InterfaceChiperMode) cons.newInstance();
			data=icm.encryptData(input, keyvalue);
			
			return data;
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
		return data;
	}
	
}
