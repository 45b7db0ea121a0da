/*
 * ANDs all three arguments together. Operator adds this result to its running value when it reads
 * digit 7.
 */
package com.soldevia.security.samaccess.validate.impl;

import com.soldevia.security.samaccess.validate.spi.BitWiseAND;

/**
 * 
 * Bitwise AND implementation is done here.
 *
 */
public class BitWiseANDImpl implements BitWiseAND {

	@Override
	public int bitWiseAND(int firstNo, int secondNo, int intNo) {
		int c = intNo & secondNo;
		c = c & firstNo;
		return c;
	}
}
