/*
 * Gates access to protected content behind a license check, then decrypts files, HTML folders and
 * video into bytes or local paths. Every content method first calls validateLicense. On its first
 * run it reads and parses a key file from external storage, stores the result through SalManager
 * and VelvinorKeyGenerator, and sets the static _isChecked flag so later calls only refresh the
 * app name and SKU. If parsing fails, a placeholder license is stored instead; it carries the
 * error text and a past expiry date, so it never validates. A constructor must run first, because
 * it sets the shared context that the license check and temp folder rely on.
 */
package com.velvinor.security.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.soldevia.security.spi.ContentProvider;
import com.velvinor.KeyGenService;
import com.velvinor.loaders.AppFileLoader;
import com.velvinor.security.DecryptionUtil;
import com.velvinor.security.VelvinorKeyGenerator;
import com.velvinor.security.SalManager;
import com.velvinor.security.model.LicenseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Handles license validation and decryption of the protected contents.
 * 
 */

public class ContentProviderImpl implements ContentProvider {
	
	
	private static final String TAG = "ContentProviderImpl";
	public static String APPNAME = "none";
	public static String SKU_CODE = "";
	/**
	 * Static, so one license read, successful or failed, is shared by every instance.
	 * setIsChecked(false) makes the next validateLicense read the key file again.
	 */
	private static boolean _isChecked = false;
	/**
	 * When false, getDecryptedData returns raw file bytes and getPlayableContent returns the path
	 * untouched, both without any license check.
	 */
	public static boolean IsProtected = true;
	
	/**
	 * Holds the text of the last failure in validateLicense; it becomes the placeholder license's
	 * ParsingErrorMessage.
	 */
	private String errormsg = "";
	/**
	 * Set by setSharedFolderPath and copied into decrUtil.SharedPath by getHtmlContent before each
	 * folder decryption.
	 */
	private String sharedPath = "";
	private KeyGenService kgn = new KeyGenService();
	
	/**
	 * Static and copied into decrUtil before each decrypt call, so a change here affects the next
	 * call on every instance.
	 */
	public static String EncryptionMode = ContentProviderImpl.ENCRYPTION_MODE_STANDARD;
	public static final String ENCRYPTION_MODE_STANDARD = "Standard";
	public static final String ENCRYPTION_MODE_CUSTOM = "Custom";
	
	
	/**
	 * Runs the cached license check and returns whether the stored license passes
	 * LicenseInfo.IsValid.
	 */
	public Boolean  LicenseValidation(){
		
		validateLicense();
		
		if(SalManager.getLicense().IsValid()){
			return true;
		}else{
			return false;
		}
  }
	
	/**
	 * Set to false by getDecryptedData when the license check fails; nothing in this class sets it
	 * back to true.
	 */
	public Boolean licenseValid =  true;

	public Intent webServerService;
	
	private DecryptionUtil decrUtil = new DecryptionUtil();
	
	/**
	 * Both constructors only store the context in the static VelvinorKeyGenerator.AppContext, so
	 * the most recent construction replaces it for everyone.
	 */
	public ContentProviderImpl(Context context) throws SecurityException{
		VelvinorKeyGenerator.AppContext  =  context;
	}
	
	public ContentProviderImpl(Context  context,boolean  productMode) throws SecurityException{
		VelvinorKeyGenerator.AppContext  = context;
	}
	
	@Override
	public byte[] getDecryptedData(String  pFileName){
        
	  	// Stays null on license failure or on any caught exception, so null is the failure signal
	  	// to callers.
	  	byte[] result =  null;
	  	
	  	if(IsProtected) { SalManager.setLastAccessTime(); }
	  	
	  	if(!IsProtected){
	  		result =  this.readFile(pFileName);
	  		return  result;
	  	}

        validateLicense();

        if (!SalManager.IsLicensValid()) {
            licenseValid = false;
            return result;
        }
		try{
			
			if(pFileName.startsWith("http://")){
				AppFileLoader task = new AppFileLoader();
				task.execute(pFileName);
				return task.get();
			}
			else{
				// The current static mode is copied first, so decryption uses whatever
				// EncryptionMode holds at call time.
				decrUtil.EncryptionMode = EncryptionMode;
				return this.decrUtil.decrypt(pFileName);
			}
		        		
		}
		catch(InvalidKeyException invKey){
			  Log.e(TAG, invKey.getMessage());
			  invKey.printStackTrace();
		}
		catch(NoSuchAlgorithmException algoex){
			  Log.e(TAG, algoex.getMessage());
			  algoex.printStackTrace();
		}
		catch(NoSuchPaddingException padex){
			  Log.e(TAG, padex.getMessage());
		      padex.printStackTrace();
		}
		catch(IOException ex){
			  Log.e(TAG, ex.getMessage());
		      ex.printStackTrace();
		}
		catch(Exception ex){
		      ex.printStackTrace();
		}
	   
		return result;   
	 }
	
 
	@Override
	public byte[] getDecryptedData(byte[] pEncryptedData) throws com.soldevia.security.exceptions.SecurityException{
	   return null;
	}
	
	
	@Override
	public String getHtmlContent(String path) {
		
		String htmlFile = path;
		
		// The license is only checked when protected content is enabled; otherwise the path flows
		// straight on.
		if (IsProtected){
			validateLicense();

            if(!SalManager.getLicense().IsValid()){
		     	// An invalid license yields an empty string instead of a path.
		     	htmlFile = "";
		     	return htmlFile;
		    }
		 }
		
        if(htmlFile.startsWith("http://")){
        	return htmlFile;
        }  else{
        	// The shared path, encryption mode and protection flag are all copied in, because
        	// decryptFolder reads them from decrUtil's fields.
        	decrUtil.SharedPath = sharedPath;
        	decrUtil.EncryptionMode = EncryptionMode;
        	decrUtil.IsProtected = ContentProviderImpl.IsProtected;
	        htmlFile = decrUtil.decryptFolder(htmlFile);
	        return "file://" + htmlFile;
        }
}

	@Override
	public void setSharedFolderConstant(String constant){
		return;
	}
		
	
	/**
	 * Creates cacheDir/temp/ts when it is missing, so DecryptionUtil.cleanUpFolder always receives
	 * an existing directory.
	 */
	private void cleanTempFolder(){

		String path = VelvinorKeyGenerator.AppContext.getCacheDir().getPath() + "/temp/ts";
		File file = new File(path);

		if(!file.exists())
			file.mkdirs();

		DecryptionUtil.cleanUpFolder(file);
	}
	
	@Override
	public String getPlayableContent(String pFileName) {
		
		if(IsProtected == false  || pFileName.startsWith("http://"))
			return pFileName;
		
		
		// Cleanup runs before the license check, so the temp folder is cleared even when the
		// license then turns out to be invalid.
		cleanTempFolder();
		
		validateLicense();

        if(!SalManager.getLicense().IsValid())
		    	pFileName =  "";
		 else{
			try{
				// The path returned by decryptVideo goes to the caller. The four listed exceptions
				// turn the result into "", while other exception types propagate.
				String fname = this.decrUtil.decryptVideo(pFileName);
				
				System.out.println(fname);
				return fname;
			}
			catch(InvalidKeyException invKey){
				  invKey.printStackTrace();
				  pFileName = "";
			}
			catch(NoSuchAlgorithmException algoex){
				  algoex.printStackTrace();
				  pFileName = "";
			}
			catch(NoSuchPaddingException padex){
			      padex.printStackTrace();
			      pFileName = "";
			}
			catch(IOException ex){
			      ex.printStackTrace();
			      pFileName = "";
			}
	    }
			  
		return pFileName;
	}
	
	@Override
	public String getPlayableContent(String pfileName, char[] securityDetails) throws com.soldevia.security.exceptions.SecurityException{
		 return null;
	}

	@Override
	public void shutdownHtmlProvider() {
	}

	@Override
	public void setSharedFolderPath(String folderKey) {
		this.sharedPath =  folderKey;
	}
	
	private  void  validateLicense(){
		
		// Once checked, the license is not re-read. Only the current static APPNAME and SKU_CODE
		// are pushed into it, because IsValid compares against them.
		if(_isChecked){
			
			SalManager.getLicense().setAppName(ContentProviderImpl.APPNAME);
			SalManager.getLicense().setSkuCode(ContentProviderImpl.SKU_CODE);
			return;
		}
	     
		PackageManager pm = VelvinorKeyGenerator.AppContext.getPackageManager();
		try{
			
			// Throws NameNotFoundException when the activation package is missing on a non-test
			// device; that lands in the catch below and leaves the license unset.
			LicenseInfo.checkForActivationApp(pm);			
			
			// The key file path is fixed: the external storage root plus "/licence2key.key".
			String licFileName =  Environment.getExternalStorageDirectory().getPath()  + "/" + "licence2key.key";
			
			FileInputStream fileInput = new FileInputStream(licFileName);
			// The buffer is sized from available() and filled by a single read call.
			byte[] licenseBytes =  new byte[fileInput.available()];
			fileInput.read(licenseBytes);	
				
			// The parsed license is stored in SalManager and also mirrored in
			// VelvinorKeyGenerator.License, so both places see the same object.
			SalManager.setLicense(this.kgn.parseLicnseKey(licenseBytes));		
			SalManager.getLicense().setAppName(ContentProviderImpl.APPNAME);
			SalManager.getLicense().setSkuCode(ContentProviderImpl.SKU_CODE);			
			VelvinorKeyGenerator.License = SalManager.getLicense();
			
			licenseBytes =  null;
			fileInput.close();			
			 
		}
		catch(FileNotFoundException ex){
			errormsg = "License file not found at " + Environment.getExternalStorageDirectory().getPath()  + "/" + "licence2key.key"+ "\n" + ex.getMessage();
			ex.printStackTrace();
		}
		catch(IOException ex){
			errormsg = "License reading error -  " + Environment.getExternalStorageDirectory().getPath()  + "/" + "licence2key.key" + "\n" + ex.getMessage();
			ex.printStackTrace();
		}
		catch(InvalidKeyException ex){
			errormsg = "License Parsing (invalid key) - "  + Environment.getExternalStorageDirectory().getPath()  + "/" + "licence2key.key" + "\n" + ex.getMessage();
			ex.printStackTrace();
		}
		catch(NoSuchAlgorithmException ex){
			errormsg = "License Parsing (invalid algo) - "  + Environment.getExternalStorageDirectory().getPath()  + "/" + "licence2key.key" + "\n" + ex.getMessage() ;
			ex.printStackTrace();
		}
		catch(NoSuchPaddingException ex){
			errormsg = "License Parsing (invalid padding) - "  + Environment.getExternalStorageDirectory().getPath()  + "/" + "licence2key.key" + "\n" + ex.getMessage();
			ex.printStackTrace();
		}
		catch(InvalidKeySpecException ex){
			errormsg = "License Parsing (invalid key specs) - "  + Environment.getExternalStorageDirectory().getPath()  + "/" + "licence2key.key" + "\n" + ex.getMessage();
			ex.printStackTrace();
		}
		catch(InvalidAlgorithmParameterException ex){
			errormsg = "License Parsing (invalid algo param) - "  + Environment.getExternalStorageDirectory().getPath()  + "/" + "licence2key.key" + "\n" + ex.getMessage();
			ex.printStackTrace();
		}
		catch(IllegalBlockSizeException ex){
			errormsg = "License Parsing (illegal block size) - "  + Environment.getExternalStorageDirectory().getPath()  + "/" + "licence2key.key" + "\n" + ex.getMessage();
			ex.printStackTrace();
		}
		catch(BadPaddingException ex){
			errormsg = "License Parsing (bad padding) - "  + Environment.getExternalStorageDirectory().getPath()  + "/" + "licence2key.key" + "\n" + ex.getMessage();
			ex.printStackTrace();
		}
		catch(PackageManager.NameNotFoundException ex){
			errormsg = "License Invalid "  + Environment.getExternalStorageDirectory().getPath()  + "/" + "licence2key.key" + "\n" + ex.getMessage();
			ex.printStackTrace();
		}
		catch(Exception ex){
			errormsg = "License Parsing (other exception) - "  + Environment.getExternalStorageDirectory().getPath()  + "/" + "licence2key.key" + "\n" + ex.getMessage();
			ex.printStackTrace();
		}
			
        //If Error is Encountered 
			
		if(SalManager.getLicense()  == null){
		   Log.e("License", errormsg);
		   LicenseInfo lic = new LicenseInfo();
		   lic.ParsingErrorMessage =  errormsg;
		   Date dt =  new Date(100, 1, 1);
		   lic.setAppName(ContentProviderImpl.APPNAME);
		   lic.setSkuCode(ContentProviderImpl.SKU_CODE);
		   SalManager.setLicense(lic);
		   lic.ExpiryDate  =  dt;
		   VelvinorKeyGenerator.License = lic;
	   } else {
		   SalManager.getLicense().setAppName(ContentProviderImpl.APPNAME);
		   SalManager.getLicense().setSkuCode(ContentProviderImpl.SKU_CODE);
		   	  
	   }
	  // Set after both success and failure, so a failed read is not retried until
	  // setIsChecked(false) is called.
	  _isChecked = true;
	 }
	
	/**
	 * Reads a whole file into a buffer sized by available(); returns null if the file is missing
	 * or unreadable.
	 */
	private  byte[] readFile(String fname){
		
		try{
			FileInputStream strm =  new FileInputStream(fname);
			byte[] buffer =  new byte[strm.available()];
			strm.read(buffer);
			strm.close();
			return buffer;
		}
		catch(FileNotFoundException ex){
			ex.printStackTrace();
		}
		catch(IOException ex){
			ex.printStackTrace();
		}
		
		return null;
	
	}
	
	public static void setIsChecked(boolean val){
		_isChecked =  val;
	}


	
	public void setNoOfMonths(int pValue) {
		return;
	}
	
	/**
	 * Returns the result of preParseQRData. If any listed crypto exception occurs, it returns an
	 * empty LicenseInfo, never null.
	 */
	public LicenseInfo getLicenceDetails(byte[] licenceData){
		LicenseInfo lic =  new LicenseInfo();
		
		try{
			lic = kgn.preParseQRData(licenceData);
		}
		catch(InvalidKeyException ex){
			ex.printStackTrace();
		}
		catch(NoSuchAlgorithmException ex){
			ex.printStackTrace();
		}
		catch(NoSuchPaddingException ex){
			ex.printStackTrace();
		}
		catch(InvalidKeySpecException ex){
			ex.printStackTrace();
		}
		catch(InvalidAlgorithmParameterException ex){
			ex.printStackTrace();
		}
		catch(IllegalBlockSizeException ex){
			ex.printStackTrace();
		}
		catch(BadPaddingException ex){
			ex.printStackTrace();
		}
		return lic;
	}

}
