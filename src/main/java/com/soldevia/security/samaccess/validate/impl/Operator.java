/*
 * Reduces two random numbers to one int by running them through a digit-coded operation sequence.
 * derivedNumber starts at 0, and each character picks one step using the same codes as Mapper (0
 * ADD through 9 SUM). Most steps combine the running value with both inputs, so the order of the
 * digits changes the result. Int overflow wraps silently.
 */
package com.soldevia.security.samaccess.validate.impl;

import com.soldevia.security.samaccess.validate.spi.ArithmeticOperator;
import com.soldevia.security.samaccess.validate.spi.BitWiseAND;
import com.soldevia.security.samaccess.validate.spi.BitwiseOR;
import com.soldevia.security.samaccess.validate.spi.ShiftOperator;
import com.soldevia.security.samaccess.validate.util.Utility;

/**
 * 
 * This class provides all  Arithmetic operation and basic bitwise operation.
 *
 */
public class Operator {

	/**
	 * 
	 * This method returns a derived number after doing arithmetic operation as per the request operator string.
	 * 
	 */
	
	public int derivedValue(int firstRandomNo, int secondNo, String operationSequence){
		
		int derivedNumber=0;
		ArithmeticOperator arithOperator = new ArithmeticOperatorImpl();
		BitWiseAND bwiseand = new BitWiseANDImpl();
		BitwiseOR bwiseor = new BitWiseORImpl();
		ShiftOperator shift = new ShiftOperatorImpl(); 
		for (int i = 0; i < operationSequence.length(); i++) {
			int index = getIntValue(operationSequence, i);
			
			if(index==0){
				// Resets the running value to 2*first + second, because ArithmeticOperatorImpl.add
				// adds firstNo twice. For example, first 3 and second 5 give 11, and a following 4
				// then gives 3*11*5 = 165.
				derivedNumber=arithOperator.add(firstRandomNo, secondNo);
			}else if(index==1){
				derivedNumber=derivedNumber+arithOperator.subtract(secondNo, firstRandomNo);
			}
			else if(index==9){
				derivedNumber = derivedNumber + Utility.sumOfDigit(derivedNumber);
			}
			else if(index==4){
				derivedNumber = arithOperator.multiply(firstRandomNo,secondNo,derivedNumber);	
			}
			else if(index==7){
				derivedNumber=derivedNumber + bwiseand.bitWiseAND(firstRandomNo,secondNo,derivedNumber);
			}
			else if(index==2){
				derivedNumber=arithOperator.mod(secondNo,firstRandomNo,derivedNumber);
			}
			else if(index==5){
				derivedNumber=shift.leftShift(derivedNumber);
			}
			else if(index==6){
				derivedNumber=shift.rightShift(derivedNumber);
			}
			else if(index==3){
				// Computes derivedNumber*secondNo/firstRandomNo and throws ArithmeticException
				// when firstRandomNo is 0.
				derivedNumber=arithOperator.division(firstRandomNo,secondNo,derivedNumber);
			}
			else if(index==8){
				derivedNumber=derivedNumber + bwiseor.bitWiseOR(secondNo,firstRandomNo,derivedNumber);
			}
			
		}
		
		return derivedNumber;
	}

	private int getIntValue(String str, int position) {
		// A non-digit character makes parseInt throw NumberFormatException.
		return Integer.parseInt(str.substring(position,
				position + 1));
	}
}
