/*
 * Static helpers that derive device identifiers and key material from the Wi-Fi MAC address and
 * hand out the content key held by the current LicenseInfo. getDeviceKey caches the last eight hex
 * digits of the MAC in wifi_address, and getSecurityCode caches a hex rendering of those bytes, so
 * both keep the first successful lookup for the process lifetime. AppContext must be set first,
 * otherwise fixed placeholder values come back. The recodeKey pair converts byte arrays to and
 * from space-separated decimal text.
 */
package com.velvinor.security;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.velvinor.ClientKeyInfo;
import com.velvinor.security.model.LicenseInfo;
import com.velvinor.security.modes.ChiperModeDES;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class VelvinorKeyGenerator {
	public static Context AppContext;
	private static String wifi_address="";
	private static String securitycode="";
	public static LicenseInfo License;
	
	public static byte[] getEncryptionDecrytionKey()
	{
		// Returns null until License is assigned; DecryptionUtil passes this key to its ciphers.
		if(License!=null)
			return License.Key;
		else
			return null;
	}
	
	/**
	 * @return byte array of the last eight characters of the device wifi address, or a fixed test key when no context is set.
	 */
	public static byte[] getDeviceKey()
	{
		if(AppContext==null)
			return "00000000".getBytes();
		// A cached address is reused; after a failed lookup wifi_address is "" and the next call
		// tries again.
		if(wifi_address.length()>0)
			return wifi_address.getBytes();
		
		 
		
		try
		{
			WifiManager wifi=(WifiManager)AppContext.getSystemService(Context.WIFI_SERVICE); 
	
			 if(wifi.isWifiEnabled() )
			 {
				 WifiInfo wi=wifi.getConnectionInfo(); 
				  wifi_address =wi.getMacAddress();				  
			 }
			 else
			 {
				 // When Wi-Fi is off it is switched on only to read the address and then switched
				 // off again.
				 wifi.setWifiEnabled(true);
				 WifiInfo wi=wifi.getConnectionInfo(); 
				  wifi_address =wi.getMacAddress();
				 wifi.setWifiEnabled(false);
			 }
			 wifi_address=wifi_address.replace(":", "");
			 
			 // Keeps the last eight characters once colons are removed, so a twelve-digit address
			 // loses its first four digits; a shorter string throws and leaves the key empty.
			 wifi_address=wifi_address.substring(wifi_address.length()-8);
		}
		catch (Exception e) {
			wifi_address="";
			e.printStackTrace();
		}
		
		wifi_address= wifi_address.toUpperCase(Locale.US);
		
		return wifi_address.getBytes();
	}
	
	public static String getSecurityCode()
	{
		if(securitycode=="")
		{
			byte[] key= getDeviceKey();
			String shex="";
			String s="";
			for(int ctr=0;ctr<key.length;ctr++)
			{
				byte val=key[ctr];
				// Integer.toHexString works on the int value, so each ASCII byte becomes two hex
				// digits, e.g. 'C' (67) gives "43".
				shex=Integer.toHexString(val);
				s+=shex;
			}
			securitycode=s.trim();
		}
	
		return securitycode;
	}
	
	
	/**
	 * Example: {1, -2, 30} becomes "1 -2 30"; the String overload below reverses it.
	 */
	public static String recodeKey(byte[] key)
	{
		String s="";
		for(int ctr=0;ctr<key.length;ctr++)
		{
			s+=String.valueOf(key[ctr]);
			s+=" ";
		}
		
		return s.trim();
	}
	
	public static byte[] recodeKey(String keystr)
	{
		String[] keys = keystr.split(" ");
		byte[] key = new byte[keys.length];
		for(int ctr=0;ctr<keys.length;ctr++)
		{
			// Each token must be a decimal from -128 to 127, otherwise NumberFormatException is
			// thrown.
			key[ctr] =Byte.parseByte(keys[ctr]);			
		}
		return key ;
	}
	
	
	public static String getMACAdress()
	{
		// This local shadows the static cache, so every call queries Wi-Fi again and returns all
		// twelve digits.
		String wifi_address="";
		
		try
		{
			if(AppContext==null)
				return "A1A2A3A4A5A6";
			
			WifiManager wifi=(WifiManager)AppContext.getSystemService(Context.WIFI_SERVICE); 
	
			 if(wifi.isWifiEnabled() )
			 {
				 WifiInfo wi=wifi.getConnectionInfo(); 
				  wifi_address =wi.getMacAddress();				  
			 }
			 else
			 {
				 wifi.setWifiEnabled(true);
				 WifiInfo wi=wifi.getConnectionInfo(); 
				  wifi_address =wi.getMacAddress();
				 wifi.setWifiEnabled(false);
			 }
			 wifi_address=wifi_address.replace(":", "");
		}
		catch (Exception e) {
			wifi_address="";
			e.printStackTrace();
		}
		return wifi_address.toUpperCase(Locale.US);
	}

	public static String[] getClientKey(String[] sku)
	{
		// If ClientKeyInfo is not consulted, the array holds three nulls.
		String[] clientKey=new String[3];
		String macAddress=getMACAdress();
		ClientKeyInfo ck=new ClientKeyInfo(macAddress, sku);
		if(macAddress!=""&&sku!=null||sku.length!=0)
			clientKey=ck.GetClientKey();
		return clientKey;
		
	}
	
	public static byte[] getDecryptedStudentInfo(String filePath)
	{
		// Uses a fixed built-in key rather than the license key, and returns null when decryption
		// fails.
		byte[] key = "CHANGEME".getBytes();
		byte[] decData=null;
		ChiperModeDES des=new ChiperModeDES();
		try {
			decData=des.getData(filePath, key);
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
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return decData;
	}
}
