/*
 * Declares one three-argument int operation that implementers supply.
 */
package com.soldevia.security.samaccess.validate.spi;

public interface BitwiseOR {
	public int bitWiseOR(int a, int b, int c);

}
