/*
 * Decrypts protected content files into a cache folder, choosing ChiperModeCustom or ChiperModeDES
 * from EncryptionMode and the file's extension. decrypt returns one file's plain bytes, while
 * decryptFolder empties or creates a temp directory and has decryptFiles walk the input page's
 * parent folder, mirroring its tree there and writing each file through decryptFile with the key
 * from VelvinorKeyGenerator. Both cipher objects are created lazily and reused across calls on the
 * same instance. IsProtected, SharedPath and ShouldReplaceSharedValue must be set before a folder
 * is decrypted, since decryptFile reads them for every file.
 */
package com.velvinor.security;

import android.util.Log;

import com.velvinor.security.modes.ChiperModeCustom;
import com.velvinor.security.modes.ChiperModeDES;
import com.velvinor.security.modes.InterfaceChiperMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DecryptionUtil {

	private ChiperModeDES desCipher;
	private ChiperModeCustom customCipher;
	private final String TAG = "DecryptionUtil";
	/**
	 * When false, decryptFile copies files unchanged instead of decrypting them.
	 */
	public boolean IsProtected = true;
	public String EncryptionMode="Standard";
	public String SharedPath; 
	/**
	 * Holds the target path of the last file decryptFiles handled, overwritten for each file.
	 */
	private String decryptedFilePath ;
	public boolean ShouldReplaceSharedValue = true; 
	public String EncrMode = "";
	
	/**
	 * Decrypts file and returns the byte array
	 */
	public byte[] decrypt (String inputFile) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IOException
	{
		// Mode matching ignores case; any value other than "Custom" or "Standardtablet" takes the
		// DES getData path. Cipher exceptions are printed and the method returns null, while key,
		// algorithm and I/O errors reach the caller.
		if(EncryptionMode.equalsIgnoreCase("Custom")){
			if(customCipher==null)
				customCipher = new ChiperModeCustom();
			try {
				return customCipher.getData(inputFile);
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
		}
		else if(EncryptionMode.equalsIgnoreCase("Standardtablet"))
		{
			Log.i(TAG,"Standardtablet");
			if(desCipher==null)
			desCipher = new ChiperModeDES();
			try {
				return desCipher.getTabData(inputFile);
			} catch (InvalidKeySpecException e) {
				Log.e(TAG,e.getMessage());
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				Log.e(TAG,e.getMessage());
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				Log.e(TAG,e.getMessage());
				e.printStackTrace();
			} catch (BadPaddingException e) {
				Log.e(TAG,e.getMessage());
				e.printStackTrace();
			}
		}
		else
		{
			if(desCipher==null)
			desCipher = new ChiperModeDES();
			try {
				return desCipher.getData(inputFile);
			} catch (InvalidKeySpecException e) {
				Log.e(TAG,e.getMessage());
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				Log.e(TAG,e.getMessage());
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				Log.e(TAG,e.getMessage());
				e.printStackTrace();
			} catch (BadPaddingException e) {
				Log.e(TAG,e.getMessage());
				e.printStackTrace();
			}
		}
		
		
		return null;
	}
	/**
	 * @return Temporary {@link File} for the package 
	 */
	public static File createTempDirectory() throws IOException
	{		
		 // Always the same path under the app cache, so each call empties whatever the previous
		 // decryption left there; AppContext must be set first.
		 String tPath= VelvinorKeyGenerator.AppContext.getCacheDir().getPath() + "/temp/ts" ; 
		 File temp = new File(tPath);
		 if(temp.exists()){
			 cleanUpFolder(temp);
		 }else{
			 temp.mkdirs();
		 }
		return temp;
	}

	public String decryptFolder(String inputFile){
		File inputPage;
		String decryptedPagePath="";
		try {
			// Decrypts every file beside the given page, not only the page, then returns the path
			// where topicsynopsis.html is expected; on an I/O error it returns "".
			File targetFolder = createTempDirectory();
			inputPage = new File(inputFile);
			decryptFiles(inputPage.getParent(),inputPage.getParent(),targetFolder.getAbsolutePath());
			decryptedPagePath=targetFolder.getAbsolutePath()+ "/topicsynopsis.html";
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return decryptedPagePath;
	}
	
	public static void cleanUpFolder(File temp){
		if(temp.exists()){
			File[] files = temp.listFiles();
			for (File file : files) {
				// Subfolders are emptied first because File.delete removes a directory only when
				// it is empty.
				if(file.isDirectory()){
					cleanUpFolder(file);
					//delete folder
					file.delete();
				}
				else
				{
					file.delete();
				}
			}
			files=null;
		}
	}
	public void decryptFiles(String sourceDir,String sourceRoot,String targetRoot) {
	    File[] files = new File(sourceDir).listFiles();
	    for (File file : files) {
	        if(file.isDirectory()){
	        	String sourceSubDir=file.getAbsolutePath();
	        	// Target paths come from replacing the source root text inside the absolute path,
	        	// e.g. /a/book/img/x.png with root /a/book and target /c/temp/ts becomes
	        	// /c/temp/ts/img/x.png.
	        	String targetSubDir=sourceSubDir.replace(sourceRoot, targetRoot);
	        	File f = new File(targetSubDir);
	        	if(!f.exists()){
	        		f.mkdirs();
	        	}
	        	decryptFiles(file.getAbsolutePath(),sourceRoot,targetRoot);
	        }
	        else
	        {
	        	String sourceFile=file.getAbsolutePath();
	        	String targetFile=sourceFile.replace(sourceRoot, targetRoot);
	        	setDecryptedFilePath(targetFile);
	        	// The key is null while VelvinorKeyGenerator.License is unset.
	        	decryptFile(sourceFile,targetFile, VelvinorKeyGenerator.getEncryptionDecrytionKey());
	        }
	    }
	}
	
	public void decryptFile(String inputFile,String outputFile,byte[] key){
		try {
			InterfaceChiperMode icm=null;
			
			// .mp4 files always take the custom cipher whatever EncryptionMode says;
			// EncryptionUtil.encryptFile makes the same choice when encrypting.
			if(inputFile.endsWith(".mp4") || EncryptionMode.equalsIgnoreCase("custom"))
			{
				
				if(customCipher==null)
					customCipher= new ChiperModeCustom();
				
				icm=customCipher;
				
				System.out.println("Mode: Custom");
		
			}
			else
			{
				if(desCipher==null)
					desCipher= new ChiperModeDES();
				icm=desCipher;
				
			}
			File decryptedFile = new File(outputFile);
			if(!decryptedFile.exists()){
				decryptedFile.createNewFile();
			}
			byte[] data;
			
			if(IsProtected)
				data = icm.getData(inputFile,key);
			else
				data = readFile(inputFile);
			
			// Only topicsynopsis.html is rewritten, as UTF-8 text; every other file is written as
			// raw bytes.
			if(inputFile.toLowerCase().endsWith("topicsynopsis.html"))
			{
				// Replace all /SHARED_DATA with android absolute path to shared data folder
				String html = new String(data,"UTF-8");
				if(ShouldReplaceSharedValue)
				{
					// replaceAll treats the first argument as a regex and the second as a
					// replacement pattern, so a "$" or backslash in SharedPath changes the output.
					html=html.replaceAll("/SHARED_DATA",  "file://"+ SharedPath);
				}
				data	= html.getBytes( "UTF-8");
			}
			
			FileOutputStream fos = new FileOutputStream(decryptedFile);
			fos.write(data);
			fos.close();
			data = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns "" when the file is missing; otherwise ChiperModeCustom.decryptVideo produces the
	 * result.
	 */
	public String decryptVideo(String inputFile) throws InvalidKeyException, IOException, NoSuchAlgorithmException, NoSuchPaddingException{
		File f = new File(inputFile);
		if(!f.exists())
			return "";
		if(customCipher==null)
			customCipher= new ChiperModeCustom();
 
		return customCipher.decryptVideo(inputFile);
	}
	
	private byte[] readFile(String fname)
	{
		try {
			FileInputStream fis = new FileInputStream(fname);
			// Sizes the buffer from available() and fills it with one read call; null is returned
			// if the file cannot be opened or read.
			byte[] data = new byte[fis.available()];
			fis.read(data);
			fis.close();
			return data;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	public String getDecryptedFilePath() {
		return decryptedFilePath;
	}
	public void setDecryptedFilePath(String decryptedFilePath) {
		this.decryptedFilePath = decryptedFilePath;
	}
}
