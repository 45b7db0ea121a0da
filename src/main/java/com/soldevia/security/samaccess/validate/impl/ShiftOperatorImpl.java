package com.soldevia.security.samaccess.validate.impl;

import com.soldevia.security.samaccess.validate.spi.ShiftOperator;

/**
 * 
 * This class has implementation for right and left shift operator.
 *
 */
public class ShiftOperatorImpl implements ShiftOperator {

	/**
	 * This method  shift only once the digit and append the digit at LSB and discard the One digit from MSB.
	 */
	@Override
	public int leftShift(int number) {
		// This equals multiplying by two with int wraparound, e.g. 0x40000000 becomes
		// Integer.MIN_VALUE.
		return number<<1;
	}

	/**
	 * This method shifting the digit only once and append the digit at MSB and discard the digit from LSB.
	 */
	@Override
	public int rightShift(int number) {
		// The sign bit is copied in, so negatives round toward negative infinity: -5 becomes -3.
		return number>>1;
	}

}
