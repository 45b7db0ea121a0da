/*
 * Decodes a byte-array activation code into license fields: key version and flags, an optional
 * user id, a role, the SKU list, an 8-byte key, an expiry date, and, for full keys, class, section
 * and a checksum. decodeActivationCodes walks a cursor through the bytes in a fixed order and
 * fills the fields through the helper decoders. The global SalConstants.licenseBoard decides which
 * SKU table is read. The checksum is verified against the school and user names, and any
 * exception, such as an array that is too short, yields false.
 */
package com.velvinor;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActivationInfo {

	int activationMode;
	/**
	 * Set only when a full key is decoded; it stays 0 for small keys.
	 */
	long computedCheckSum;

	// LicenseDetails
	Date ExpiryDate;
	String SchoolName;
	long UserUniqueId;
	String UserName;
	String UserRole;
	byte ClassID;
	char SectionCode;
	// AppsSKU
	ArrayList<String> SKUCodes;
	// LicenseMKey
	byte[] mk = new byte[8];
	/**
	 * Checksum read from the code; set only for full keys.
	 */
	long CheckSum;

	boolean EnableSideBar = true;
	SalConstants.License_Device_Type DeviceType;
	// Key Version
	byte KEY_VERSION_SMALL = (byte) (1 << 0);
	byte KEY_VERSION_FULL = (byte) (1 << 1);
	// Flags
	byte ENABLE_SIDE_BAR = (byte) (1 << 2);
	byte DISABLE_SIDE_BAR = (byte) (1 << 3);
	byte DEVICE_TYPE_TABLET = (byte) (1 << 4);
	byte DEVICE_TYPE_STB = (byte) (1 << 5);
	byte KeyVersion;

	/**
	 * Bit masks for the three SKU bytes, eight for the first byte, eight for the second and four
	 * for the third. Entry i of SkuByteCodes pairs with SkuCodeStrings[i]. Note that (byte)(1 <<
	 * 7) is -128, which is negative.
	 */
	private byte SKU_CBNUR = (byte) (1 << 0);
	private byte SKU_CBKG = (byte) (1 << 1);
	private byte SKU_CB01 = (byte) (1 << 2);
	private byte SKU_CB02 = (byte) (1 << 3);
	private byte SKU_CB03 = (byte) (1 << 4);
	private byte SKU_CB04 = (byte) (1 << 5);
	private byte SKU_CB05 = (byte) (1 << 6);
	private byte SKU_CB06 = (byte) (1 << 7);

	private byte SKU_CB07 = (byte) (1 << 0);
	private byte SKU_CB08 = (byte) (1 << 1);
	private byte SKU_CB09 = (byte) (1 << 2);
	private byte SKU_CB10 = (byte) (1 << 3);
	private byte SKU_CB11 = (byte) (1 << 4);
	private byte SKU_CB11A = (byte) (1 << 5);
	private byte SKU_CB11C = (byte) (1 << 6);
	private byte SKU_CB11S = (byte) (1 << 7);

	private byte SKU_CB12 = (byte) (1 << 0);
	private byte SKU_CB12A = (byte) (1 << 1);
	private byte SKU_CB12C = (byte) (1 << 2);
	private byte SKU_CB12S = (byte) (1 << 3);
	
	public String[] SkuCodeStrings = { "CB14EN", "CB15EN", "CB01EN","CB02EN","CB03EN", "CB04EN", "CB05EN", "CB06EN",
			"CB07EN", "CB08EN", "CB09EN","CB10EN","CB11EN", "CB11ENARTS", "CB11ENCOMM", "CB11ENSCIE",
			"CB12EN", "CB12ENARTS", "CB12ENCOMM","CB12ENSCIE" };
	private byte[] SkuByteCodes = { SKU_CBNUR, SKU_CBKG, SKU_CB01, SKU_CB02,
			SKU_CB03, SKU_CB04, SKU_CB05, SKU_CB06, SKU_CB07, SKU_CB08,
			SKU_CB09, SKU_CB10, SKU_CB11, SKU_CB11A, SKU_CB11C, SKU_CB11S,
			SKU_CB12, SKU_CB12A, SKU_CB12C, SKU_CB12S };
	
	
	private byte SKU_NINUR = (byte) (1 << 0);
	private byte SKU_NIKG = (byte) (1 << 1);
	private byte SKU_NI01 = (byte) (1 << 2);
	private byte SKU_NI02 = (byte) (1 << 3);
	private byte SKU_NI03 = (byte) (1 << 4);
	private byte SKU_NI04 = (byte) (1 << 5);
	private byte SKU_NI05 = (byte) (1 << 6);
	private byte SKU_NI06 = (byte) (1 << 7);

	private byte SKU_NI07 = (byte) (1 << 0);
	private byte SKU_NI08 = (byte) (1 << 1);
	private byte SKU_NI09 = (byte) (1 << 2);
	private byte SKU_NI10 = (byte) (1 << 3);
	private byte SKU_NI11 = (byte) (1 << 4);
	private byte SKU_NI11A = (byte) (1 << 5);
	private byte SKU_NI11C = (byte) (1 << 6);
	private byte SKU_NI11S = (byte) (1 << 7);

	private byte SKU_NI12 = (byte) (1 << 0);
	private byte SKU_NI12A = (byte) (1 << 1);
	private byte SKU_NI12C = (byte) (1 << 2);
	private byte SKU_NI12S = (byte) (1 << 3);
	
	
	/**
	 * Parallel to NigeriaSkuByteCodes. Entries 13–15 and 17–19 are empty strings, so a set bit at
	 * one of those positions appends "" to SKUCodes.
	 */
	public String[] NigeriaSkuCodeStrings = { "CB14EN", "CB15EN", "NI01EN","NI02EN","NI03EN", "NI04EN", "NI05EN", "NI06EN",
			"NI07EN", "NI08EN", "NI09EN","NI10EN","NI11EN", "", "", "",
			"NI12EN", "", "",""};
	private byte[] NigeriaSkuByteCodes = { SKU_NINUR, SKU_NIKG, SKU_NI01, SKU_NI02,
			SKU_NI03, SKU_NI04, SKU_NI05, SKU_NI06, SKU_NI07, SKU_NI08,
			SKU_NI09, SKU_NI10, SKU_NI11, SKU_NI11A, SKU_NI11C, SKU_NI11S,
			SKU_NI12, SKU_NI12A, SKU_NI12C, SKU_NI12S };

	UserInfo userInfo;

	public ActivationInfo(UserInfo _userInfo) {
		userInfo = _userInfo;
		SKUCodes = new ArrayList<String>();
		this.SchoolName = _userInfo.getSchoolName();
		this.UserName = _userInfo.getUserName();
	}

	public ActivationInfo(String pSchoolName, String pUserName) {
		this.SchoolName = pSchoolName;
		this.UserName = pUserName;
		SKUCodes = new ArrayList<String>();

	}

	/**
	 * Role bytes 0–4 map to two-character codes. Any other value, including negatives, falls back
	 * to "R1", the same as 0.
	 */
	String getUserRoleCode(byte roleCode) {
		String userRole = "";
		switch (roleCode) {
		case 0:
			userRole = "R1";
			break;
		case 1:
			userRole = "TT";
			break;
		case 2:
			userRole = "TP";
			break;
		case 3:
			userRole = "D0";
			break;
		case 4:
			userRole = "D1";
			break;
		default:
			userRole = "R1";
			break;
		}
		return userRole;
	}

	
	/**
	 * Adds the SKU codes whose bits are set in the three SKU bytes.
	 */
	void getSku(byte skuByte1, byte skuByte2, byte skuByte3) {

		// A mask and a byte are both negative only when both hold bit 7. The sign test is needed
		// because -128 & b gives -128, which fails the > 0 test. For example, skuByte1 = 0x85 adds
		// CB14EN (bit 0), CB01EN (bit 2) and CB06EN (bit 7).
		for (int i = 0; i < 8; i++) {
			if ((skuByte1 < 0 && SkuByteCodes[i] < 0)
					|| (SkuByteCodes[i] & skuByte1) > 0)

				SKUCodes.add(SkuCodeStrings[i]);
		}
		for (int i = 8; i < 16; i++) {
			if ((skuByte2 < 0 && SkuByteCodes[i] < 0)
					|| (SkuByteCodes[i] & skuByte2) > 0)

				SKUCodes.add(SkuCodeStrings[i]);
		}
		// Only the low four bits of the third byte are read; bits 4–7 are ignored.
		for (int i = 16; i < 20; i++) {
			if ((skuByte3 < 0 && SkuByteCodes[i] < 0)
					|| (SkuByteCodes[i] & skuByte3) > 0)
				SKUCodes.add(SkuCodeStrings[i]);
		}
		
	}

	/**
	 * Same bit walk as getSku but over the Nigeria tables. Like getSku it appends to SKUCodes
	 * without clearing it, so decoding twice on one instance accumulates codes.
	 */
	void getNigeriaSku(byte skuByte1, byte skuByte2, byte skuByte3) {

		for (int i = 0; i < 8; i++) {
			if ((skuByte1 < 0 && NigeriaSkuByteCodes[i] < 0)
					|| (NigeriaSkuByteCodes[i] & skuByte1) > 0)

				SKUCodes.add(NigeriaSkuCodeStrings[i]);
		}
		for (int i = 8; i < 16; i++) {
			if ((skuByte2 < 0 && NigeriaSkuByteCodes[i] < 0)
					|| (NigeriaSkuByteCodes[i] & skuByte2) > 0)

				SKUCodes.add(NigeriaSkuCodeStrings[i]);
		}
		for (int i = 16; i < 20; i++) {
			if ((skuByte3 < 0 && NigeriaSkuByteCodes[i] < 0)
					|| (NigeriaSkuByteCodes[i] & skuByte3) > 0)
				SKUCodes.add(NigeriaSkuCodeStrings[i]);
		}
		
	}

	/**
	 * Each single-pass loop reads one bit. Bit 0 set means a small key, otherwise full; bit 2 sets
	 * EnableSideBar; bit 5 means STB, otherwise Tablet. For example, 0x22 gives a full key, no
	 * side bar and STB.
	 */
	void getVersionInfo(byte versionByte) {
		/**
		 * Need to calculate the key version small large key version device type
		 * tab/stb
		 */
		// Key Version
		for (int i = 0; i < 1; i++) {
			if ((versionByte < 0 && KEY_VERSION_SMALL < 0)
					|| (KEY_VERSION_SMALL & versionByte) > 0)
				KeyVersion = KEY_VERSION_SMALL;
			else
				KeyVersion = KEY_VERSION_FULL;
		}
		// Enable side bar
		for (int i = 1; i < 2; i++) {
			if ((versionByte < 0 && ENABLE_SIDE_BAR < 0)
					|| (ENABLE_SIDE_BAR & versionByte) > 0)
				EnableSideBar = true;
			else
				EnableSideBar = false;
		}

		// Device Type
		for (int i = 1; i < 2; i++) {
			if ((versionByte < 0 && DEVICE_TYPE_STB < 0)
					|| (DEVICE_TYPE_STB & versionByte) > 0)
			{
				DeviceType = SalConstants.License_Device_Type.STB;
				Log.i("License :", "STB device");
			} else {
				DeviceType = SalConstants.License_Device_Type.Tablet;
				Log.i("License :", "tab device");
			}
														
		}
	}

	/**
	 * The offset is hi * 255 + lo days. The base is day 1 of Calendar month 1, which is February
	 * because Calendar months are zero-based. The Date constructor also takes a zero-based month,
	 * so m - 1 lands one month before the Calendar result. For example, 0, 0 gives February 1,
	 * 2010 in the Calendar and January 1, 2010 as the returned Date.
	 */
	Date getExpiryDate(byte hiByte, byte loByte) {
		int hiVal = unsignedByte(hiByte);
		int loVal = unsignedByte(loByte);
		int diff = hiVal * 255 + loVal;
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.MONTH, 1);
		cal.set(Calendar.YEAR, 2010);
		cal.add(Calendar.DATE, diff);
		int d = cal.get(Calendar.DATE);
		int m = cal.get(Calendar.MONTH);
		int y = cal.get(Calendar.YEAR);
		Date dd = new Date(y - 1900, m - 1, d);
		return dd;
	}

	/**
	 * The bytes are not masked, so they are combined as signed values in int arithmetic before
	 * widening to long. For example, 0, 0, 1, -1 gives 256 - 1 = 255.
	 */
	long getUserId(byte b5, byte b6, byte b7, byte b8) {
		long p = (b5 << 24) + (b6 << 16) + (b7 << 8) + (b8);
		return p;
	}

	/**
	 * The bytes are masked to 0–255 and packed big-endian into 24 bits. For example, 0x01, 0x02,
	 * 0x03 gives 0x010203 = 66051.
	 */
	long getCheckSum(byte b9, byte b10, byte b11) {
		int p1 = unsignedByte(b9);
		int p2 = unsignedByte(b10);
		int p3 = unsignedByte(b11);

		int p = (p1 << 16) + (p2 << 8) + p3;
		return p;
	}

	public Boolean decodeActivationCodes(byte[] ActivationCodeBytes) {
		try {
			// Byte cursor. For a full key the layout is: [0] version, [1–4] user id, [5] role,
			// [6–8] SKU, [9–16] mk, [17–18] expiry, [19] class, [20] section, [21–23] checksum, 24
			// bytes in all. A small key omits the id and the tail: role at 1, SKU 2–4, mk 5–12,
			// expiry 13–14, 15 bytes in all.
			byte bptr = 1;
			// Must run first because KeyVersion, set here, decides which fields follow.
			getVersionInfo(ActivationCodeBytes[0]);
			if (KeyVersion == KEY_VERSION_FULL) {
				byte b5 = ActivationCodeBytes[bptr++];
				byte b6 = ActivationCodeBytes[bptr++];
				byte b7 = ActivationCodeBytes[bptr++];
				byte b8 = ActivationCodeBytes[bptr++];
				UserUniqueId = getUserId(b5, b6, b7, b8);
			}
			byte b9 = ActivationCodeBytes[bptr++];
			UserRole = this.getUserRoleCode(b9);

			if (SalConstants.licenseBoard==SalConstants.Board.Nigeria){

			byte b17 = ActivationCodeBytes[bptr++];
			byte b18 = ActivationCodeBytes[bptr++];
			byte b19 = ActivationCodeBytes[bptr++];
			this.getNigeriaSku(b17, b18, b19);

			}else{
				
				byte b14 = ActivationCodeBytes[bptr++];
				byte b15 = ActivationCodeBytes[bptr++];
				byte b16 = ActivationCodeBytes[bptr++];
				this.getSku(b14, b15, b16);
			}
			for (int i = 0; i < 8; i++) {
				mk[i] = ActivationCodeBytes[bptr++];
			}
			byte b3 = ActivationCodeBytes[bptr++];
			byte b4 = ActivationCodeBytes[bptr++];
			ExpiryDate = getExpiryDate(b3, b4);
			if (KeyVersion == KEY_VERSION_FULL) {
				ClassID = ActivationCodeBytes[bptr++];
				SectionCode = (char) ActivationCodeBytes[bptr++];
				byte b10 = ActivationCodeBytes[bptr++];
				byte b11 = ActivationCodeBytes[bptr++];
				byte b12 = ActivationCodeBytes[bptr++];
				CheckSum = getCheckSum(b10, b11, b12);
				computedCheckSum = computeCheckSum();
				// The code is accepted only if the embedded checksum equals one recomputed from
				// SchoolName and UserName; both names must be non-null or the decode ends in the
				// catch.
				return (CheckSum == computedCheckSum);
			}
			// Small keys carry no checksum and are accepted without one.
			return true;

		} catch (Exception e) {
			// An index past the end of a short array, or a null name, lands here and makes the
			// method return false.
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String toString() {
		String s = "";
		s = String.format("UserID:%s\nExpires:%s\nRole:%s\nClass:%s\nSection:%s",UserUniqueId,ExpiryDate,UserRole,ClassID,SectionCode);
		s+= "\nSKU:";
		for(String item :SKUCodes)
			s+=item+",";
		// The long checksums are cast to int for hex printing; both fit in 24 bits for valid
		// input.
		s +="\nCheckSum:"+Integer.toHexString((int) CheckSum)
		+"\nComputed:"+Integer.toHexString((int) computedCheckSum);
		return s;
	}

	/**
	 * The sum starts with both name lengths and adds every byte of the lowercased names, encoded
	 * with the platform default charset. Bytes above 0x7F are negative and reduce the sum. For
	 * example, "ab" and "c" give 2 + 1 + 97 + 98 + 99 = 297.
	 */
	private long computeCheckSum() {
		long p = SchoolName.length() + UserName.length();
		String slocase = SchoolName.toLowerCase();
		byte[] c_array = slocase.getBytes();
		for (byte c : c_array) {
			p += c;
		}
		slocase = UserName.toLowerCase();
		c_array = slocase.getBytes();
		for (byte c : c_array) {
			p += c;
		}
		return p;
	}

	public int unsignedByte(byte b) {
		return b & 0xFF;
	}
}
