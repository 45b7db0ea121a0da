/*
 * Holds the current LicenseInfo in a static field and answers license questions from it, while a
 * file in external storage decides whether a license is present at all. IsLicensValid combines
 * these: test devices pass outright, and otherwise a present license file needs a loaded
 * LicenseInfo that reports itself valid plus a clock no earlier than the time saved by
 * setLastAccessTime. setLicense must run before the checks, since a null license turns the sidebar
 * on, STB off, and validity false when the file exists.
 */
package com.velvinor.security;

import android.os.Environment;

import com.velvinor.security.model.LicenseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class SalManager {
	private static LicenseInfo licenseInfo ;
	
	/**
	 * @return the current license 
	 */
	public static LicenseInfo getLicense()
	{
		return licenseInfo;
	}
	
	/**
	 * Update the license reference.
	 * @param li new License object
	 */
	public static void setLicense(LicenseInfo li){
		licenseInfo=li;
	}
	
	public static Boolean IsResourceSideBarEnabled()
	{
		// Without a license the sidebar stays enabled.
		if(licenseInfo==null)
		{
			return true;
		}
		else
		{
			return licenseInfo.IsSidebarEnabled();
		}
		
	}
	
	
	public static Boolean IsSTB()
	{
		if(licenseInfo==null)
		{
			return false;
		}
		else
		{
			return licenseInfo.IsSTB();
		}
		
	}
	
	public static boolean IsTestDevice()
	{
		return LicenseInfo.isTestTablet();		
	}
	
	/**
	 * @return true if the license is availble
	 */
	public static boolean IsLicenseAvailable()
	{
		boolean isAvailable = true;
		// STB licenses skip the file check and count as available.
		if(IsSTB())
			return true;
		
		 String LICENSE_FILENAME="licence2key.key";
		 
		 String currentLicensePath=Environment.getExternalStorageDirectory().getPath()+"/"+LICENSE_FILENAME;

		 File f = new File(currentLicensePath);
		 if(!f.exists())				
		 {
			isAvailable= false;
		 }
		 
		 return isAvailable;
	}
	
	public static boolean IsLicensValid()
	{
		boolean isValid = true;
		if(IsTestDevice())
			return isValid;
		
		
		
		// When no license file exists and the device is not STB, isValid keeps its initial true.
		if(IsLicenseAvailable())
		{
			LicenseInfo l =getLicense();
			if(l==null)
			{
				isValid = false;
			}
			else
			{
				// A clock set back before the last recorded access invalidates the license
				long t = SalManager.currentTimeMillis(); 
				long t2 = getLastAccesstime();
				// getLastAccesstime returns -1 when no time was saved, so a first run always
				// passes this comparison.
				if(t>=t2)
					isValid = l.IsValid();
				else
					isValid = false;
			}
		}
		else if (IsSTB())
		{
			isValid = false;
		}		
		return isValid;
	}
	
	public static void setLastAccessTime()
	{
		long t = System.currentTimeMillis();
		
		try {
			File f = new File(Environment.getExternalStorageDirectory().getPath()+"/"+"_.bin");
			FileOutputStream fo = new FileOutputStream(f);
			// Stored as 8 big-endian bytes, ByteBuffer's default order, which getLastAccesstime
			// reads back the same way.
			byte[] bytes = ByteBuffer.allocate(8).putLong(t).array();;
			fo.write(bytes);
			fo.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static long getLastAccesstime()
	{
		// -1 marks a missing file or a failed read.
		long t=-1;
		
		try {
			File f = new File(Environment.getExternalStorageDirectory().getPath()+"/"+"_.bin");
			if(f.exists())
			{
				FileInputStream fo = new FileInputStream(f);
				byte[] bytes = new byte[8];
				fo.read(bytes,0,8);
				fo.close();
				ByteBuffer bb = ByteBuffer.wrap(bytes);				
				t = bb.getLong();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return t;
	}
	
	public static long currentTimeMillis()
	{
		return System.currentTimeMillis();		
	}
	
	public static boolean IsSalesLicense()
	{
		// Checks licenseInfo for null but reads the flag from VelvinorKeyGenerator.License, so
		// both must be set.
		return licenseInfo==null?false:VelvinorKeyGenerator.License.IsSales();
	}
	
	public static boolean IsDevelopmentLicense()
	{
		return licenseInfo==null?false:VelvinorKeyGenerator.License.IsDevelopment();
	}
	
	

}
