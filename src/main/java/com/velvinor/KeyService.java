/*
 * Builds an XML fingerprint of the device and encrypts it with DES in CBC mode. The fingerprint
 * holds the Wi-Fi MAC, a tablet key cut from that MAC, the model, manufacturer, product, serial,
 * build user, IMEI and the time of creation. createKey first calls getDeviceKey, which fills the
 * instance fields the XML is built from. The static AppContext must be set before either call, or
 * the address stays empty and createKey returns null. Exceptions are caught and recorded in
 * ErrorText, so callers see a null result instead of a thrown error.
 */
package com.velvinor;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.StringWriter;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class KeyService {
	public static String TAG_KEYSERVICE ="KEYSERVICE";
	/**
	 * Static, so every instance shares it. getDeviceKey reads the Wi-Fi and telephony services
	 * through it, so callers assign it before calling createKey.
	 */
	public static Context AppContext;
	/**
	 * Keeps the message of the last caught exception. A successful call never resets it, so it can
	 * still hold text from an earlier failure on the same instance.
	 */
	public String ErrorText ="";
	/**
	 * PKCS5 padding accepts input of any length and rounds the output up to the next multiple of 8
	 * bytes, so 100 bytes of XML encrypt to 104 bytes.
	 */
	private String ALGO_CODE="DES/CBC/PKCS5Padding"; 
	private String wifi_address="";
	/**
	 * Set by getDeviceKey to the last eight characters of the MAC after its colons are removed.
	 */
	private String tabletkey="";
	private String myDeviceModel="";
	private String imei="";
	
    private WifiInfo wifiinfo;

    /**
     * Returns the encrypted XML bytes. Returns null when no MAC address was obtained or when
     * building, serialising or encrypting throws.
     */
    public byte[] createKey()
    {   
    	byte[] returnvalue=null;
    	try
		{
    		
    		// These eight bytes serve as both the DES key and the IV in getEncryptData, which
    		// needs exactly eight bytes.
    		byte[] passbytes="*ctsapp*".getBytes();
    		// Must run before the XML is built, because it fills wifi_address, tabletkey,
    		// myDeviceModel and imei. Its return value is not used here.
    		getDeviceKey();
    		
    		// Both failure paths in getDeviceKey assign the empty literal, so this check stops
    		// before any XML is built.
    		if(wifi_address=="")
    			return null;
    		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder docBuilder;
			
			docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			// Children are appended in a fixed order under ROOT, and that order sets the byte
			// layout that gets encrypted. Reordering them changes the output.
			Element rootElement = doc.createElement("ROOT");
			doc.appendChild(rootElement);
				
			// tabletkey elements
			Element schoolid = doc.createElement("tabletkey");
			schoolid.appendChild(doc.createTextNode(tabletkey));
			rootElement.appendChild(schoolid);
			
			Element licensekey = doc.createElement("MACAddress");
			licensekey.appendChild(doc.createTextNode(wifi_address));
			rootElement.appendChild(licensekey);
			
			Element DeviceModel = doc.createElement("DeviceModel");
			DeviceModel.appendChild(doc.createTextNode(myDeviceModel));
			rootElement.appendChild(DeviceModel);
			
			Element MANUFACTURER = doc.createElement("MANUFACTURER");
			MANUFACTURER.appendChild(doc.createTextNode(android.os.Build.MANUFACTURER));
			rootElement.appendChild(MANUFACTURER);
			
			Element PRODUCT = doc.createElement("PRODUCT");
			PRODUCT.appendChild(doc.createTextNode(android.os.Build.PRODUCT));
			rootElement.appendChild(PRODUCT);
			
			Element SERIAL = doc.createElement("SERIAL");
			SERIAL.appendChild(doc.createTextNode(android.os.Build.SERIAL));
			rootElement.appendChild(SERIAL);
			
			Element USER = doc.createElement("USER");
			USER.appendChild(doc.createTextNode(android.os.Build.USER));
			rootElement.appendChild(USER);
					
			
			Element imei_num = doc.createElement("IMEI");
			imei_num.appendChild(doc.createTextNode(imei));
			rootElement.appendChild(imei_num);
			
			// The current time makes every call produce different ciphertext, even on the same
			// device.
			Element keygenerationdate = doc.createElement("KeyGenerationDate");
			keygenerationdate.appendChild(doc.createTextNode(new Date().toString()));
			rootElement.appendChild(keygenerationdate);
						
			DOMSource domSource;
			domSource = new DOMSource(doc);
			StringWriter writer = new StringWriter();
	    	StreamResult result=new StreamResult(writer);
	    	TransformerFactory tf=TransformerFactory.newInstance();
	    	Transformer transformer = tf.newTransformer();
	    	transformer.transform(domSource, result);
	    	System.out.println(writer.toString());
	    	// getBytes uses the platform default charset, so non-ASCII values encode according to
	    	// the device settings.
	    	returnvalue=getEncryptData(writer.toString().getBytes(), passbytes);
  
	      } catch (Exception e) {
					e.printStackTrace();
					   ErrorText =e.getMessage();
				      returnvalue=null;
		  }
    	
    	return returnvalue;
    }
    
	/**
	 * Fills the fingerprint fields and returns the MAC address as bytes. Returns an empty array
	 * when AppContext is null, or when any lookup throws.
	 */
	public byte[] getDeviceKey()
    {
		byte[] returnvalue=null;
    	if(AppContext==null)
    	{
    			wifi_address=""; 
    		  returnvalue="".getBytes();   
    	      Log.e(TAG_KEYSERVICE, "Application Context missing");	
    	}else
    	{
	    	try
			{    	    	
				WifiManager wifi = (WifiManager) AppContext.getSystemService(Context.WIFI_SERVICE);
				wifiinfo=wifi.getConnectionInfo();
				wifi_address = wifiinfo.getMacAddress();
				// Example: "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", and the last eight
				// characters give "CCDDEEFF". A null address, or one shorter than eight
				// characters, throws and lands in the catch below.
				String tempstring= wifi_address.replace(":", "");   		
				tabletkey=tempstring.substring(tempstring.length() - 8);
				
				myDeviceModel = android.os.Build.MODEL;
				
				TelephonyManager telephonyManager = (TelephonyManager) AppContext.getSystemService(Context.TELEPHONY_SERVICE);
				// A null device ID is turned into an empty string, so the IMEI element in
				// createKey still gets a text node.
				imei=telephonyManager.getDeviceId();
				if(imei==null)
					imei="";
			} catch (Exception e) {
					// Clears an address that was already read if a later step, such as the
					// telephony lookup, throws. createKey then treats the whole lookup as failed.
					wifi_address="";		
					ErrorText = e.getMessage();
					e.printStackTrace();
					Log.e(TAG_KEYSERVICE,"WiFi Details failed:"+e.getMessage());	
			}
	    	 	returnvalue=wifi_address.getBytes();  
    	}   	
        return returnvalue;
    }

    /**
     * keyvalue is both the DES key and the CBC IV. It must be exactly eight bytes: fewer fail in
     * DESKeySpec, and any other IV length fails in cipher.init. Decryption needs the same bytes as
     * both key and IV.
     */
    public byte[] getEncryptData(byte[] pdata, byte[] keyvalue) throws NoSuchAlgorithmException, 
    		NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException

    {
    	Cipher cipher=Cipher.getInstance(ALGO_CODE);
    	DESKeySpec keyspec=new DESKeySpec(keyvalue);
    	SecretKeyFactory keyfactory= SecretKeyFactory.getInstance("DES");
    	SecretKey key=keyfactory.generateSecret(keyspec);
    	cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(keyvalue));
    	byte[] encryptedBytes= cipher.doFinal(pdata);
        return encryptedBytes;
        
    }
    
   
}
