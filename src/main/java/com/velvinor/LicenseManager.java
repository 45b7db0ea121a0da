/*
 * Drives licence activation on the device. It gets the encrypted device fingerprint from
 * KeyService and turns hex activation codes into bytes, which it decrypts with the
 * VelvinorKeyGenerator device key. It then checks the decoded role against the user type, picks
 * the licensed products from the delivery setting in SalConstants, and writes the generated
 * licence key to external storage. The Context and output path are static, so the most recent
 * constructor call sets them for every instance. A successful activation leaves its results in the
 * static cs and in SalConstants.licensedProduct.
 */
package com.velvinor;

import android.content.Context;
import android.os.Environment;

import com.velvinor.security.VelvinorKeyGenerator;
import com.velvinor.security.EncryptionUtil;
import com.velvinor.security.model.AuthenticationInfo;
import com.velvinor.security.model.AuthenticationRequest;
import com.velvinor.security.model.IdentificationRequest;
import com.velvinor.security.modes.ChiperModeDES;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LicenseManager {

    private static Context mContext;
    /**
     * Set by both constructors. It stays empty only when SaveToFile runs before any LicenseManager
     * has been built.
     */
    private static String outputFile = "";
    public String ErrorText ="";


    /**
     * Holds the decoded codes of the most recent ActivateTablet call, including the role, expiry,
     * SKU codes and device type read later in that method.
     */
    public static ActivationInfo cs;

    /**
     * Leaves the static Context unchanged. If none was ever set, GetDeviceId passes null to
     * KeyService and gets a null key back.
     */
    public LicenseManager() {
        outputFile = Environment.getExternalStorageDirectory().getPath()
                + "/" + SalConstants.KEY_FILE_NAME;
    }

    public LicenseManager(Context pContext) {
        setmContext(pContext);
        outputFile = Environment.getExternalStorageDirectory().getPath()
                + "/" + SalConstants.KEY_FILE_NAME;
    }

    /**
     * Returns null when KeyService cannot build the fingerprint. Its error text is copied here so
     * the caller can read it.
     */
    public byte[] GetDeviceId() {
        KeyService ks = new KeyService();
        // AppContext is a static field, so this assignment reaches every KeyService instance, not
        // just this one.
        ks.AppContext = getmContext();
        byte[] key = ks.createKey();
        ErrorText=ks.ErrorText;
        return key;
    }

    public AuthenticationRequest GetauthenticationInfo() {
        AuthenticationRequest tmp = new AuthenticationRequest();
        byte[] key = GetDeviceId();
        tmp.Tabletkey = key;
        return tmp;
    }

   
    /**
     * Builds the identification request around a freshly generated device fingerprint, the same
     * way GetauthenticationInfo builds its request.
     */
    public IdentificationRequest ValidateAuthResponse(
            AuthenticationInfo pAuthInfo) {
        IdentificationRequest tmp = new IdentificationRequest();
        byte[] key = GetDeviceId();
        tmp.Tabletkey = key;
        return tmp;
    }

   

    /**
     * Writes the given bytes unchanged over the key file. Always returns true, because SaveToFile
     * only prints its errors.
     */
    public Boolean Migrate(byte[] licensekey) {

        SaveToFile(licensekey);
        return true;

    }

    /**
     * Overwrites any existing file, since append is false. Falls back to a fixed external-storage
     * path when no constructor has set outputFile.
     */
    private static void SaveToFile(byte[] data) {
        String fname = outputFile;
        if (fname.length() == 0)
            fname = "/mnt/sdcard/" + SalConstants.KEY_FILE_NAME;

        FileOutputStream fo;
        try {
            fo = new FileOutputStream(fname, false);
            fo.write(data);
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    public static Context getmContext() {

        return mContext;
    }

    public static void setmContext(Context mContext) {

        LicenseManager.mContext = mContext;
    }

    /**
     * Each code contributes four bytes from its first eight hex characters, so "1A2B3C4D" gives
     * 0x1A, 0x2B, 0x3C, 0x4D. Characters after the eighth are ignored. Non-hex or shorter codes
     * throw from this loop before the try block, so the exception reaches the caller.
     */
    public boolean ActivateTablet(UserInfo usrInfo, String[] activationCodes, int ActivationMode)
    {
        VelvinorKeyGenerator.AppContext = LicenseManager.getmContext();
		// Cleared first, so a failed activation never leaves behind the product list of an earlier
		// one.
		SalConstants.licensedProduct = null;

    	byte[] keys = new byte[activationCodes.length * 4];
    	// ctr is a byte, so at most 32 codes (128 bytes) can be read before the index wraps
    	// negative.
    	byte ctr=0;
    	String s1;
    	byte b;
    	for(String s:activationCodes)
    	{
    	s1 = s.substring(0, 2);
        b = (byte) Integer.parseInt(s1, 16);
        keys[ctr++] = b;
        
        
        s1 = s.substring(2, 4);
        b = (byte) Integer.parseInt(s1, 16);
        keys[ctr++] = b;
        
        
        s1 = s.substring(4, 6);
  b = (byte) Integer.parseInt(s1, 16);
  keys[ctr++] = b;
  
  
  s1 = s.substring(6, 8);
  b = (byte) Integer.parseInt(s1, 16);
  keys[ctr++] = b;
    	}
    	 ChiperModeDES des = new ChiperModeDES();
  		try {
			// A wrong device key or a bad ciphertext length throws here. Every such exception is
			// caught below and the method returns false.
			keys = des.decryptData(keys, VelvinorKeyGenerator.getDeviceKey());
	
  		
  		// Offline QR activation builds ActivationInfo from the whole UserInfo. The other modes
  		// pass only the school name and user name.
  		if(ActivationMode==SalConstants.APP_ACTIVATION_MODE_OFFLINEQR)
  		{
  			cs= new ActivationInfo(usrInfo);
  		}else
  		{
        	cs= new ActivationInfo(usrInfo.getSchoolName(), usrInfo.getUserName());
  		}
        	Boolean r=cs.decodeActivationCodes(keys);
        	// Required pairs: role R1 needs the student type code, TT needs the teacher code, and
        	// TP needs the principal code. A mismatch returns false before anything is saved.
        	// Other roles skip this check.
        	if(cs.UserRole.equalsIgnoreCase("R1") && !usrInfo.getUserType().equalsIgnoreCase(SalConstants.Licensing_APP_USER_TYPECODE_STUDENT))
        		return false;
        	else if(cs.UserRole.equalsIgnoreCase("TT") && !usrInfo.getUserType().equalsIgnoreCase(SalConstants.Licensing_APP_USER_TYPECODE_TEACHER))
        		return false;
        	else if(cs.UserRole.equalsIgnoreCase("TP") && !usrInfo.getUserType().equalsIgnoreCase(SalConstants.Licensing_APP_USER_TYPECODE_PRINCIPAL))
        		return false;
        	// When decoding fails, no licence is written and false is returned.
        	if(r)
        	{
        		KeyGenService ks=new KeyGenService();
            	ks.setKey(cs.mk);
            	ArrayList<String> prodcuts= new ArrayList<String>();
            	// A set delivery type picks a fixed product list.
            	if(SalConstants.licenseprojectdelivery!=null && SalConstants.licenseprojectdelivery==SalConstants.License_Project_Delivery.IND_STB)
            	{
            		for(String p:SalConstants.productlist_IND_STB)
            		{
            			prodcuts.add(p);            
            		} 	
            	}else if(SalConstants.licenseprojectdelivery!=null && SalConstants.licenseprojectdelivery==SalConstants.License_Project_Delivery.NIG_TAB)
            	{
            		for(String p:SalConstants.productlist_NIG_TAB)
            		{
            			prodcuts.add(p);            		}            		
            		           		       		
            	}else if(SalConstants.licenseprojectdelivery!=null && SalConstants.licenseprojectdelivery==SalConstants.License_Project_Delivery.IND_TAB)
            	{
            		for(String p:SalConstants.productlist_IND_TAB)
            		{
            			prodcuts.add(p);            		}            		
            		           		       		
            	}else if(SalConstants.licenseprojectdelivery!=null && SalConstants.licenseprojectdelivery==SalConstants.License_Project_Delivery.NIG_STB){
            		for(String p:SalConstants.productlist_NIG_STB)
            		{
            			prodcuts.add(p);            		}            		
            		           		       		
            	}else
            	{
            		// With no delivery type set, the full list is filtered by role. R1 loses
            		// teacher videos, the principal dashboard and the classroom teacher app, TT
            		// loses only the dashboard, and TP keeps everything.
            		for(String p:SalConstants.productlist)
            		{
            			if(cs.UserRole=="R1"
            					&& !p.equals(SalConstants.APP_TEACHER_VIDEOS)
            					&& !p.equals(SalConstants.APP_PRINCIPAL_DASHBOARD)
								&& !p.equals(SalConstants.APP_VELVINOR_CLASSROOM_TEACHER)
            					)
            			{
            				prodcuts.add(p);            		            			
            			}            				
            			else if(cs.UserRole=="TT" && !p.equals(SalConstants.APP_PRINCIPAL_DASHBOARD))
            				prodcuts.add(p);
            			else if(cs.UserRole=="TP" && true)
            				prodcuts.add(p);
            		}            		           		       		
            	}
            	//Dont generate License if kit class does not match
            	
            	if(SalConstants.licenseBoard!=null && !SalConstants.licenseBoard.equals(SalConstants.Board.Nigeria))
				if(cs.UserRole=="R1" && !Byte.toString(cs.ClassID).equals(usrInfo.getClassId()))
				{
					return false;
				}
            	// IND_STB delivery accepts only the TT role.
            	if(SalConstants.licenseprojectdelivery!=null && SalConstants.licenseprojectdelivery==SalConstants.License_Project_Delivery.IND_STB && cs.UserRole!="TT")
            	{
            		return false;
            	}
				
            	// A null or empty class ID is passed as 0. A non-numeric one throws, which the
            	// catch below turns into false.
            	byte[] keydata = ks.getLicenseKey(new String(VelvinorKeyGenerator.getDeviceKey()), "",cs.ExpiryDate, true, prodcuts, (usrInfo.getClassId()!=null && !usrInfo.getClassId().isEmpty() ? Integer.parseInt(usrInfo.getClassId()):0),cs.SKUCodes,usrInfo,cs.UserRole,ActivationMode,cs.EnableSideBar,cs.DeviceType);
            	SaveToFile(keydata);
            	// The product list is published only after the key file has been written.
            	SalConstants.licensedProduct = prodcuts;
        	}
        	return r;
        	
		} catch (InvalidKeyException e) { 
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		
        // Reached after any exception in the block above. The exception is printed, and the method
        // reports failure.
        return false;
      }

	/**
	 * Encrypts the bytes with the device key and writes them to fileName. Returns false whenever
	 * the write succeeds, and passes IOException on to the caller.
	 */
	public boolean GenerateWidgetXML(byte[] widgetFiles,String fileName) throws IOException {
		 boolean returnvalue;
		 EncryptionUtil eu=new EncryptionUtil();
		 VelvinorKeyGenerator.AppContext = LicenseManager.getmContext();
		 byte[] encryptedfile=eu.encryptData(widgetFiles, VelvinorKeyGenerator.getDeviceKey());
		 saveFile(fileName, encryptedfile);

			returnvalue=false;

		return returnvalue;

	}
	/**
	 * Replaces any existing content. The parent directory must already exist, or file creation
	 * throws IOException.
	 */
	private void saveFile(String filePath, byte[] data) throws IOException
	{
		File f =new File(filePath);
		
		if(!f.exists())
		{
			f.createNewFile();
		}
		FileOutputStream fo;
		fo = new FileOutputStream(filePath, false);
		fo.write(data);
		fo.flush();
		fo.close();
	}
   
}
