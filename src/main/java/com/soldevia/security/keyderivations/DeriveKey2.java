/*
 * Supplies four fixed bytes that RandomNumberGenerator copies into the second half of its
 * eight-byte value.
 */
package com.soldevia.security.keyderivations;

public class DeriveKey2 {

	private static byte index1 = (byte) 0x9B;
	private static byte index2 = (byte) 0x95;
	private static byte index3 = (byte) 0xEA;
	private static byte index4 = (byte) 0x81;
	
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
