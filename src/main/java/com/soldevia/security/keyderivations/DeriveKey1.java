/*
 * Supplies four fixed bytes that RandomNumberGenerator copies into the first half of its
 * eight-byte value.
 */
package com.soldevia.security.keyderivations;

public class DeriveKey1 {

	private static byte index1 = 0x4F;
	private static byte index2 = (byte) 0xF3;
	private static byte index3 = (byte) 0xFE;
	private static byte index4 = 0x0F;
	
	/**
	 * Each call allocates a new array, so callers cannot change the static fields through it.
	 */
	public static byte[] getRandomBytes(){
		return new byte[]{getIndex1(),getIndex2(),getIndex3(),getIndex4()};
	}
	
	
	private static byte getIndex1() {
		return index1;
	}
	private static byte getIndex2() {
		return index2;
	}
	private static byte getIndex3() {
		return index3;
	}
	private static byte getIndex4() {
		return index4;
	}
}
