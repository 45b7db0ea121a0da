/*
 * Declares two single-argument int operations that implementers supply.
 */
package com.soldevia.security.samaccess.validate.spi;

public interface ShiftOperator {
	public int leftShift(int a);

	public int rightShift(int a);

}
