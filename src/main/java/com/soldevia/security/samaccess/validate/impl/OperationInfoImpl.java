/*
 * Generates a random operation sequence and returns it after Mapper.replaceDuplicate has swapped
 * repeated characters for unused digits.
 */
package com.soldevia.security.samaccess.validate.impl;

import com.soldevia.security.samaccess.validate.spi.OperationInfo;
import com.soldevia.security.samaccess.validate.util.Utility;

public class OperationInfoImpl implements OperationInfo {

	@Override
	public String getOperations() {

		int numberOfOpr = Utility.generateNumOfOperations();
		
		StringBuffer strOperators = new StringBuffer();
		
		Mapper mapper = new Mapper();
		
		// Starting at 1 yields numberOfOpr - 1 digits, for example four when numberOfOpr is 5.
		for (int i = 1; i < numberOfOpr; i++) {
			int operator = Utility.generateRandomDigit();
			strOperators.append(operator);
		}
		return mapper.replaceDuplicate(strOperators.toString());
	}
}
