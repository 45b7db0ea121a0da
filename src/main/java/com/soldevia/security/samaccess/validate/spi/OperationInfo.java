/*
 * Declares a single accessor that returns a String from implementers.
 */
package com.soldevia.security.samaccess.validate.spi;

public interface OperationInfo {
	public String getOperations();
}
