/*
 * Builds three short Base32 marks for the device, two from the device IMEI and one from the
 * current month and year. They are computed once in the constructor, so the date mark reflects
 * construction time. getUniqueWatermark then hands them out in rotation, 0, 1, 2, 0, …, with index
 * as the cursor shared between calls.
 */
package com.soldevia.security.watermark;

import android.content.Context;

import com.soldevia.security.util.Base32;
import com.soldevia.security.util.SecurityUtility;

import java.nio.ByteBuffer;
import java.util.Date;

public class Watermarker {
	
	private Context context;
	private String[] watermarks;
	/**
	 * Cursor into watermarks; it starts at 0 and is wrapped back to 0 once it passes 2.
	 */
	private int index;
	
	public Watermarker(Context context) {
		super();
		this.context = context;
		watermarks = generateUniqueWatermarks();
	}
	
	public String getUniqueWatermark(){
		// The post-increment below leaves index at 3 after the third mark, so this reset makes the
		// fourth call return mark 0 again.
		if(index > 2)
			index = 0;
		return watermarks[index++];
	}
	
	/**
	 * This method will return three unique watermarks each of which will refer
	 * to the following order unique watermark 1 - IMEI half 1 unique watermark 2
	 * - IMEI half 2 unique watermark 3 - Unique watermark based on date
	 * 
	 * @return - An String array containing 3 unique watermarks
	 */
	public String[] generateUniqueWatermarks() {
		String imeiWatermark[] = generateImeiWatermark();
		String dateWatermark = generateDateWatermark();
		String uniqueWatermark[] = new String[3];
		uniqueWatermark[0] = imeiWatermark[0];
		uniqueWatermark[1] = imeiWatermark[1];
		uniqueWatermark[2] = dateWatermark;

		return uniqueWatermark;
	}

	/**
	 * generates the imei watermark by taking imei number -> rotate bits right by 4
	 * string -> base32 encoding
	 */
	private String[] generateImeiWatermark() {
		String imei = SecurityUtility.getDeviceIMEI(context);

		// The IMEI is parsed as a decimal long, so a non-numeric value throws
		// NumberFormatException. Rotating right by 4 moves the low four bits to the top, and the
		// result is written as 8 big-endian bytes.
		byte[] bytes = toByteArray(Long.rotateRight(Long.parseLong(imei), 4));
		
		return splitImeiWatermark(Base32.encode(bytes));
	}

	/**
	 * split the IMEI base32 encoded string into two parts
	 * (characters 0-6 and 7-12)
	 */
	private String[] splitImeiWatermark(String watermark) {
		String[] parts = new String[2];
		// The first part takes 7 characters and the second takes 6, so the encoded string needs at
		// least 13 characters or substring throws StringIndexOutOfBoundsException. Any characters
		// after the 13th are dropped.
		parts[0] = watermark.substring(0, 7);
		parts[1] = watermark.substring(7, 13);
		return parts;
	}

	/**
	 * converts the long primitive to byte array
	 * @return byte[]
	 */
	public static byte[] toByteArray(long value) {
		return ByteBuffer.allocate(8).putLong(value).array();
	}

	/**
	 * This method returns the unique watermark String obtained from getting date
	 * of current system and running it through base32 converter
	 * 
	 * -> get Month 
	 * -> get Year 
	 * -> convert Month to byte and Year to byte of short length 
	 * -> apply base32 encoding on it.
	 */
	private String generateDateWatermark() {
		Date date = new Date();
		// Date.getMonth is zero-based, so adding 1 gives 1–12; getYear counts from 1900, so adding
		// 1900 gives the calendar year.
		byte month = (byte) (date.getMonth() + 1);
		short year = (short) (date.getYear() + 1900);
		return generateWatermarkFromDate(month, year);
	}
	
	/**
	 * This method will return base32 encoded watermark for a given date
	 * 
	 * byte array which holds month - 1 byte year - 2 bytes encoded to base32 to
	 * generate watermark.
	 */
	private static String generateWatermarkFromDate(byte month, short year) {
		byte[] monthYearArray = new byte[3];
		// The short is written big-endian. For March 2024, 2024 is 0x07E8, so the encoded array is
		// {3, 0x07, 0xE8}.
		byte[] yearArray = ByteBuffer.allocate(2).putShort(year).array();
		monthYearArray[0] = month;
		monthYearArray[1] = yearArray[0];
		monthYearArray[2] = yearArray[1];
		return Base32.encode(monthYearArray);
	}

}
