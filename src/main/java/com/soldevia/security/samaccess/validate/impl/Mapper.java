package com.soldevia.security.samaccess.validate.impl;

import java.util.HashMap;

/**
 * Maps operator digits 0 to 9 to names and names to letter ids. finalOpps lives for the whole
 * instance, so each replaceDuplicate call appends to earlier results.
 */
public class Mapper {

	private String strDigits = "0123456789";
	private String finalOpps = "";

	private HashMap<Integer, String> operates = getOperators();
	private HashMap<String, String> operateIds = getOperatorId();

	/**
	 * 
	 * @return This method returns the HashMap of operator.
	 * 
	 */

	private HashMap<Integer, String> getOperators() {

		HashMap<Integer, String> operatesMap = new HashMap<Integer, String>();

		operatesMap.put(0, "ADD");
		operatesMap.put(1, "SUB");
		operatesMap.put(2, "MOD");
		operatesMap.put(3, "DIV");
		operatesMap.put(4, "MUL");
		operatesMap.put(5, "SHIFTLEFT");
		operatesMap.put(6, "SHIFTRIGHT");
		operatesMap.put(7, "AND");
		operatesMap.put(8, "OR");
		operatesMap.put(9, "SUM");

		return operatesMap;

	}

	/**
	 * 
	 * @return This method returns the HashMap of operate ids.
	 * 
	 */

	private HashMap<String, String> getOperatorId() {
		HashMap<String, String> operateIdsMap = new HashMap<String, String>();

		operateIdsMap.put("ADD", "A");
		operateIdsMap.put("SUB", "B");
		operateIdsMap.put("MOD", "C");
		operateIdsMap.put("DIV", "D");
		operateIdsMap.put("MUL", "E");
		operateIdsMap.put("SHIFTLEFT", "F");
		operateIdsMap.put("SHIFTRIGHT", "G");
		operateIdsMap.put("AND", "H");
		operateIdsMap.put("OR", "I");
		operateIdsMap.put("SUM", "J");

		return operateIdsMap;
	}

	/**
	 * 
	 * This method provides the operation name to calling.
	 * 
	 */
	public String getOperationName(int operationId) {
		return operates.get(operationId);
	}

	/**
	 * 
	 * This method provides the Operation id to calling.
	 * 
	 */
	public String getOperationId(String operationName) {
		return operateIds.get(operationName);
	}

	/**
	 * 
	 * This method replacing duplicate operator id from request.
	 * 
	 */
	public String replaceDuplicate(String operationSequence) {

		// Example: "373" becomes "370". The second 3 is swapped for the lowest digit found neither
		// in the input nor in the output so far. If no digit qualifies, nothing is appended and
		// the result is shorter than the input. Empty input returns finalOpps unchanged.
		for (int index = 0; index < operationSequence.length(); index++) {
			String indexValue = "" + operationSequence.charAt(index);
			indexValue = indexValue.trim();
			if (!finalOpps.isEmpty() && finalOpps.contains(indexValue)) {
				finalOpps += getReplacedValue(operationSequence, indexValue);
			} else {
				finalOpps += indexValue;
			}
		}
		return finalOpps;
	}

	/**
	 * Returns the first digit that is neither the duplicate, nor in the original sequence,
	 * nor already used; an empty string if there is none.
	 */
	private String getReplacedValue(String originalSequence, String duplicate) {
		String replaceValue = "";

		for (int i = 0; i < strDigits.length(); i++) {
			String indexValue = "" + strDigits.charAt(i);
			indexValue = indexValue.trim();
			if (!indexValue.equals(duplicate)
					&& !originalSequence.contains(indexValue)
					&& !finalOpps.contains(indexValue)) {
				replaceValue = indexValue;
				break;
			}
		}
		return replaceValue;
	}

}
