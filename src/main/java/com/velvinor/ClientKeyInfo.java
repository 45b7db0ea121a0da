/*
 * Builds a three-part client key from a MAC id of at least 12 characters, up to two SKU ids, a day
 * count since 2010 and a checksum. GetClientKey fills kBytes in a fixed order through counter: SKU
 * bytes at 0–1, days at 2–3, checksum at 4–5. Each key part is four MAC characters followed by
 * four hex digits, in upper case. counter is never reset, so a second GetClientKey call on the
 * same instance indexes past kBytes.
 */
package com.velvinor;

import java.util.Calendar;
import java.util.Date;

public class ClientKeyInfo {
	
	public String MACID;
	
	public String[] SkuCodes;
	
	public Date TimeStamp;
	
	public String CheckSum;
	
	private int counter;

	/**
	 * SKU ids 1–20, listed in the same order as SkuCodeStrings.
	 */
	private byte SKU_CBNUR = 1;
	private byte SKU_CBKG = 2;
	private byte SKU_CB01 = 3;
	private byte SKU_CB02 = 4;
	private byte SKU_CB03 = 5;
	private byte SKU_CB04 = 6;
	private byte SKU_CB05 = 7;
	private byte SKU_CB06 = 8;

	private byte SKU_CB07 = 9;
	private byte SKU_CB08 = 10;
	private byte SKU_CB09 = 11;
	private byte SKU_CB10 = 12;
	private byte SKU_CB11 = 13;
	private byte SKU_CB11A = 14;
	private byte SKU_CB11C = 15;
	private byte SKU_CB11S = 16;

	private byte SKU_CB12 = 17;
	private byte SKU_CB12A = 18;
	private byte SKU_CB12C = 19;
	private byte SKU_CB12S = 20;
	
	public String[] SkuCodeStrings = {"CB14EN", "CB15EN", "CB01EN","CB02EN","CB03EN", "CB04EN", "CB05EN", "CB06EN",
			"CB07EN", "CB08EN", "CB09EN","CB10EN","CB11EN", "CB11ENARTS", "CB11ENCOMM", "CB11ENSCIE",
			"CB12EN", "CB12ENARTS", "CB12ENCOMM","CB12ENSCIE"};
	
	
	private int[] SkuintCodes = { SKU_CBNUR, SKU_CBKG, SKU_CB01, SKU_CB02,
			SKU_CB03, SKU_CB04, SKU_CB05, SKU_CB06, SKU_CB07, SKU_CB08,
			SKU_CB09, SKU_CB10, SKU_CB11, SKU_CB11A, SKU_CB11C, SKU_CB11S,
			SKU_CB12, SKU_CB12A, SKU_CB12C, SKU_CB12S };
	
	
	private byte[] kBytes;
	
	public ClientKeyInfo(String _macID, String[] _skuCodes)
	{
		MACID = _macID;
		SkuCodes = _skuCodes;
		kBytes = new byte[6];
		counter = 0 ;
	}
	
	public String[] GetClientKey()
	{
		String[] clientkey = new String[3];
		
		getSKUCode();
		getTimeStamp();
		getCheckSum(kBytes[0], kBytes[1], kBytes[2], kBytes[3]);
		
		// The substring calls need MACID to be at least 12 characters long.
		clientkey[0] = MACID.substring(0, 4) + getHexaString(kBytes[0]) +  getHexaString(kBytes[1]) ;
		clientkey[0] = clientkey[0].toUpperCase();
		clientkey[1] = MACID.substring(4, 8) + bytArrayToHex(new byte[] {kBytes[2], kBytes[3]});
		clientkey[1] = clientkey[1].toUpperCase();
		clientkey[2] = MACID.substring(8, 12) + bytArrayToHex(new byte[] {kBytes[4], kBytes[5]});
		clientkey[2] = clientkey[2].toUpperCase();
		
		return clientkey;
	}
	
	private String getHexaString (byte mbyte)
	{
		 // A negative byte is sign-extended here, so -1 yields "ffffffff". The padding only adds a
		 // leading zero for values 0–15; for example, SKU id 13 becomes "0d".
		 String hexvalue = Integer.toHexString(mbyte);
		 String hexStringVal ;
		 
		 if(hexvalue.length()<2)
			 hexStringVal = "0" +  Integer.toHexString(mbyte);
		 else
			 hexStringVal =  Integer.toHexString(mbyte);
		 
		return hexStringVal ;
	}
	
	private String  bytArrayToHex(byte[] a) {
		   StringBuilder sb = new StringBuilder();
		   for(byte b: a)
		      sb.append(String.format("%02x", b&0xff));
		   return sb.toString();
		}
	
	private void getSKUCode()
	{
		int[] intarray = new int[2];
		int count=0;
		
		for(String skccode : SkuCodes)
		{
			for(int i=0 ;i<SkuintCodes.length;i++)
			{
				// Matching uses contains, so one code can match several entries; for example,
				// "CB11ENARTS" matches both CB11EN (13) and CB11ENARTS (14). A third match
				// overflows intarray and throws, and fewer than two matches leave the remaining
				// slots at 0.
				if(skccode.contains(SkuCodeStrings[i]))
				{
					intarray[count] = SkuintCodes[i];
					count ++;
				}
			}
		}
		
		kBytes[counter++] = (byte) intarray[0];
		kBytes[counter++] = (byte) intarray[1];
	}
	
	private void getTimeStamp()
	{
		final Calendar cal;
		cal =  Calendar.getInstance();
		Calendar basecal = Calendar.getInstance();
		Calendar currentCalendar =  Calendar.getInstance();
		
		// The base is January 1, 2010 at the current time of day, and integer division truncates
		// to whole days.
		basecal.set(2010, 0, 1);
		
		long timeDifferenceMiliseconds = currentCalendar.getTimeInMillis() -  basecal.getTimeInMillis();
		
		long TimeDiff = (timeDifferenceMiliseconds / (24 * 60 * 60 * 1000));
		
		// The day count is stored high byte then low byte; only its low 16 bits survive.
		kBytes[counter++] = (byte)(TimeDiff >> 8);
		kBytes[counter++] = (byte)(TimeDiff >> 0);
	}
	
	private void getCheckSum(byte e1,byte e2,byte d1, byte d2)
	{
		long checksum = 0;
		
		checksum += unsignedByte(e1);
		checksum += unsignedByte(e2);
		checksum += unsignedByte(d1);
		checksum += unsignedByte(d2);
		
		
		// Four unsigned bytes sum to at most 1020, so the two bytes hold the checksum without
		// loss.
		kBytes[counter++] = (byte)(checksum >> 8);
		kBytes[counter++] = (byte)(checksum >> 0);
		
	}
	
	public int unsignedByte(byte b){
		return b&0xFF;
	}
}
