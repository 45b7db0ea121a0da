/*
 * Each call creates a new codec and returns its text with the padding the codec adds.
 */
package com.soldevia.security.util;

/**
 * Base32 (RFC 4648) text of bytes, as the watermark uses it; commons-codec does the encoding.
 */
public final class Base32 {

	private Base32() {
	}

	public static String encode(byte[] data) {
		return new org.apache.commons.codec.binary.Base32().encodeAsString(data);
	}
}
