package com.soldevia.security.impl;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.provider.services.ByteArrayDecryptorService;
import com.soldevia.security.provider.services.ContentProviderService;
import com.soldevia.security.spi.ContentProvider;
import com.soldevia.security.util.SecurityUtility;

/**
 * Provides File Data Decryptor and decrypt the data and played file
 * 
 */
public class ContentProviderImpl implements ContentProvider {
	
	private ContentProviderService providerService;
	private ByteArrayDecryptorService decryptor;
	private static final String CONTENT_PROVIDER_TAG = "Provider";
	/**
	 * The constructors are the only readers of this field, so both services are built with the
	 * 12-month default; setNoOfMonths afterwards only changes this field.
	 */
	private int noOfMonths = 12;
	/**
	 * Both stay empty strings until their setters run, and getHtmlContent passes them as they
	 * stand.
	 */
	private String sharedPath="",constFolder="";
    private boolean isHardwareBased = false;
	
	/**
	 * Creates instance of  ContentProviderImpl
	 * @param context Android application context
	 * 
	 * @throws com.soldevia.security.exceptions.SecurityException if error occurs
	 */
	public ContentProviderImpl(Context context) throws SecurityException {
		// isHardwareBased is still false here, so this constructor builds software-based services.
		providerService = new ContentProviderService(context, noOfMonths, isHardwareBased);
		decryptor = new ByteArrayDecryptorService(context, noOfMonths, isHardwareBased);
	}
	
	/**
	 * Creates instance of  ContentProviderImpl
	 * @param context Android application context
	 * @param isHardwareBased if <code>true</code> then returns HardwareBased ContentProvider otherwise returns Software based ContentProvider
	 * 
	 * @throws com.soldevia.security.exceptions.SecurityException if error occurs
	 */
	public ContentProviderImpl(Context context, boolean isHardwareBased) throws SecurityException {
        this.isHardwareBased = isHardwareBased;
		providerService = new ContentProviderService(context, noOfMonths, this.isHardwareBased);
		decryptor = new ByteArrayDecryptorService(context, noOfMonths, this.isHardwareBased);
	}
		
	/**
	 * Sets the number of months
	 * @param noOfMonths total number of months for the key set
	 */
	public void setNoOfMonths(int noOfMonths){
		this.noOfMonths = noOfMonths;
	}
	
	public void setSharedFolderPath(String sharedPath){
		this.sharedPath=sharedPath;
	}
	
	public void setSharedFolderConstant(String constFolder){
		this.constFolder=constFolder;
	}

	
	/**
	 * This function is responsible for decrypting the file and return playable
	 * file path.
	 * 
	 * @param encFilePath
	 *            Absolute file path of Encrypted File
	 *            
	 * @return Playable file path
	 * 
	 * @throws com.soldevia.security.exceptions.SecurityException if error occurs
	 */
	@Override
	public String getPlayableContent(String encFilePath)throws SecurityException {
		// The existence check runs first, so a missing file raises "File Not Found." before the
		// provider service is asked.
		isFileExistInPath(encFilePath);
		return providerService.getPlayablePath(encFilePath);
		
	}
	
	@Override
	public String getPlayableContent(String encFilePath, char[] filePassword)throws SecurityException {
		// The password form always throws; only the single-argument getPlayableContent decrypts.
		throw new SecurityException("Not Supported in current version.");
	}
	
	private void isFileExistInPath(String filePath)throws SecurityException{
		if (!SecurityUtility.isFileExist(filePath)) {
			throw new SecurityException("File Not Found.");
		}
	}
	
	/**
	 * This function is responsible for decrypting the encrypted file and return
	 * file byte array.
	 * 
	 * @param encByteArray
	 *            Encrypted Byte Array
	 *            
	 * @return Decrypted file Byte Array 
	 * 
	 * @throws com.soldevia.security.exceptions.SecurityException if error occurs
	 */
	@Override
	public byte[] getDecryptedData(byte[] encByteArray) throws SecurityException {

		// An empty array is rejected before the decryptor sees it.
		if (SecurityUtility.length(encByteArray) == 0)
			throw new SecurityException("Byte Array can not be null or blank.");

		return decryptor.getDecryptedData(encByteArray);
	}

	@Override
	public String getHtmlContent(String encFileName) throws SecurityException {
		// Same existence check as getPlayableContent, applied to the HTML file name.
		isFileExistInPath(encFileName);
		return providerService.getHtmlPath(encFileName,sharedPath,constFolder);
	}

	@Override
	public void shutdownHtmlProvider() {
		providerService.stopHtmlService();		
	}

	@Override
	public byte[] getDecryptedData(String filePath) throws SecurityException {
		
		Log.i(CONTENT_PROVIDER_TAG, "Request for file->"+filePath);
		isFileExistInPath(filePath);
		// Decryption time is measured in milliseconds and logged on its own, with no other text.
		long init =  System.currentTimeMillis();
		byte[] ret = decryptor.getDecryptedData(filePath);
		long end = System.currentTimeMillis();
		Log.i(CONTENT_PROVIDER_TAG, (end - init)+"");
		return ret;
	}
}
