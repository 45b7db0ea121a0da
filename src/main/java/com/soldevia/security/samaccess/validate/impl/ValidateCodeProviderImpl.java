/*
 * Produces a request access code from two random numbers, a random operation sequence and the
 * value Operator derives from them. The ints are turned into bytes with Utility.intToByteArray,
 * and everything is joined by successive mergeStream calls, so the code carries every input needed
 * to recompute the derived value.
 */
package com.soldevia.security.samaccess.validate.impl;

import com.soldevia.security.samaccess.validate.spi.OperationInfo;
import com.soldevia.security.samaccess.validate.spi.ValidateCodeProvider;
import com.soldevia.security.samaccess.validate.util.Utility;

/**
 * 
 * This class provides the request access code.
 *
 */

public class ValidateCodeProviderImpl implements ValidateCodeProvider{

	@Override
	public byte[] getRequestAccessCode() {
		
		int firstRandom = Utility.generateRandomNumber();
		
		int secondRandom = Utility.generateRandomNumber();
		
		OperationInfo operationInfo = new OperationInfoImpl();
		
		String operationSequence = operationInfo.getOperations();
		
		Operator operator = new Operator();
		
		int derivedValue = operator.derivedValue(firstRandom, secondRandom, operationSequence);
		
		byte[] mergedBytes = Utility.mergeStream(Utility.intToByteArray(secondRandom),Utility.intToByteArray(firstRandom));
		
		mergedBytes = Utility.mergeStream(Utility.intToByteArray(derivedValue), mergedBytes);
		
		mergedBytes = Utility.mergeStream(operationSequence.getBytes(), mergedBytes);
		
		return mergedBytes;
	}
}
