/*
 * Runtime exception with an int error code that defaults to -1, plus a helper that returns the
 * deepest cause in its chain.
 */
package com.soldevia.security.exceptions;

public class SAMLockedException extends RuntimeException {

	private static final long serialVersionUID = -4064529933657504359L;

	/**
	 * Set only by the two-argument message and code constructor; every other constructor leaves
	 * -1.
	 */
	private int errorCode = -1;

	public SAMLockedException() {}

	public SAMLockedException(final String message) {
		super(message);
	}

	public SAMLockedException(final String message, final int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public SAMLockedException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public SAMLockedException(final Throwable cause) {
		super(cause);
	}


	/**
	 * Walks the cause chain until a cause is null or equal to its parent, then returns the last
	 * exception reached, or this when no cause was set.
	 */
	public Throwable getRootCause() {
		Throwable e = getCause();
		Throwable eParent = this;
		while (e != null
				&& e != eParent) { // stop if an exception is its own cause
			eParent = e;
			e = e.getCause();
		}
		return eParent;
	}

	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}
	
}
