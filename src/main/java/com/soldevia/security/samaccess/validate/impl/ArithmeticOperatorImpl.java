package com.soldevia.security.samaccess.validate.impl;

import com.soldevia.security.samaccess.validate.spi.ArithmeticOperator;

public class ArithmeticOperatorImpl implements ArithmeticOperator {

	@Override
	public int add(int firstNo, int secondNo) {
		int c;
		// The result is 2 * firstNo + secondNo, e.g. 3 and 4 give 10. Overflow wraps silently.
		c = firstNo + secondNo;
		c = c + firstNo;
		return c;
	}

	@Override
	public int subtract(int secondNo, int firstNo) {
		// Parameter order matters: this returns secondNo minus firstNo.
		return secondNo - firstNo;
	}

	@Override
	public int multiply(int firstNum, int secondNum, int thirdNum) {
		// The product of all three operands wraps on int overflow.
		int c = firstNum * thirdNum;
		c = c * secondNum;
		return c;
	}
	
	
	/**
	 * 
	 * Returns quotientNo * dividendNo divided by divisorNo.
	 * 
	 */
	
	@Override
	public int division(int divisorNo,int dividendNo,int quotientNo){
		// The product is taken before dividing, so it can wrap first. A zero divisorNo throws
		// ArithmeticException.
		int c = quotientNo * dividendNo;
		c = c / divisorNo;
		return c;
	}
	
	
	/**
	 * Returns the remainder for the first pair of non-zero operands, tried in the order
	 * (ieNo, quotient), (realNo, quotient), (realNo, ieNo); 0 if there is none.
	 * 
	 */
	@Override
	public int mod(int realNo, int ieNo, int quotient) {
		int c = 0;
		if (ieNo != 0 && quotient != 0) {
			c = ieNo % quotient;
		} else if (realNo != 0 && quotient != 0) {
			c = realNo % quotient;
		} else if (realNo != 0 && ieNo != 0) {
			c = realNo % ieNo;
		}
		return c;
	}


	
	/**
	 * 
	 * Returns divisorNum + quotientNum.
	 * 
	 */
	@Override
	public int swapNumbers(int numToSwap,int quotientNum, int divisorNum) {
		int c = quotientNum - divisorNum;
	 		c = numToSwap - c;
		c = divisorNum + quotientNum;
		return c;
	}

}
