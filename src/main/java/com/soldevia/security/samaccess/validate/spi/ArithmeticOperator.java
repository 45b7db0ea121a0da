/*
 * Declares integer operations taking two or three int arguments and returning int; the interface
 * holds no state.
 */
package com.soldevia.security.samaccess.validate.spi;

public interface ArithmeticOperator {
	public int add(int a, int b);

	public int subtract(int a, int b);

	public int multiply(int a, int b, int c);

	public int division(int a, int b, int c);

	public int swapNumbers(int a, int b, int c);

	public int mod(int a, int b, int c);

}
