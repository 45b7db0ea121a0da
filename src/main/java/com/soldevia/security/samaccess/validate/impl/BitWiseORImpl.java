package com.soldevia.security.samaccess.validate.impl;

import com.soldevia.security.samaccess.validate.spi.BitwiseOR;

/**
 * 
 * This class has implementation of Bitwise OR operator.
 *
 */
public class BitWiseORImpl implements BitwiseOR {

	@Override
	public int bitWiseOR(int intNo, int secondNo, int firstNo) {
		// ORing secondNo twice has no effect; the result is the OR of all three operands.
		int c = secondNo | firstNo;
		c = c | secondNo;
		c = c | intNo;
		return c;
	}

}
