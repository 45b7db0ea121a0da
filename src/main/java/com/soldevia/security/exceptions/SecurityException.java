/*
 * Carries a message, a cause and an int error code for the library's checked failures; the
 * subclasses only forward their constructors here. getRootCause returns the innermost cause for
 * reporting.
 */
package com.soldevia.security.exceptions;

/**
 * Checked exception that every public call of the security library declares, with an optional
 * numeric error code besides the message.
 */
public class SecurityException extends Exception {

	private static final long serialVersionUID = 7513247791468826212L;

	/**
	 * Stays -1 unless the constructor taking errorCode is used.
	 */
	private int errorCode = -1;

	public SecurityException() {}

	public SecurityException(final String message) {
		super(message);
	}

	public SecurityException(final String message, final int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public SecurityException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public SecurityException(final Throwable cause) {
		super(cause);
	}


	/**
	 * Walks the cause chain and returns its last element, or this when the cause is null.
	 */
	public Throwable getRootCause() {
		// Trace: for A caused by B caused by C, e steps through B, then C, then null, leaving
		// eParent at C, which is returned.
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
