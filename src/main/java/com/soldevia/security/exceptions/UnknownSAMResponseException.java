/*
 * Unchecked exception holding a message, an optional cause and an int error code, with a lookup of
 * the innermost cause.
 */
package com.soldevia.security.exceptions;

public class UnknownSAMResponseException extends RuntimeException {

	private static final long serialVersionUID = -4064529933657504359L;

	/**
	 * -1 marks that no code was supplied; only the (message, errorCode) constructor replaces it.
	 */
	private int errorCode = -1;

	public UnknownSAMResponseException() {}

	public UnknownSAMResponseException(final String message) {
		super(message);
	}

	public UnknownSAMResponseException(final String message, final int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public UnknownSAMResponseException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public UnknownSAMResponseException(final Throwable cause) {
		super(cause);
	}


	/**
	 * Returns the bottom of the cause chain; for this → IllegalStateException with no further
	 * cause, that IllegalStateException is the result.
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
