/*
 * Declares one three-argument int operation that implementers supply.
 */
package com.soldevia.security.samaccess.validate.spi;

public interface BitWiseAND {
	public int bitWiseAND(int a, int b, int c);

}
