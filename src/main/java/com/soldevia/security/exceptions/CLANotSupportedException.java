/*
 * Unchecked exception that carries an optional integer error code alongside the usual message and
 * cause, and can report the innermost cause in its chain.
 */
package com.soldevia.security.exceptions;

public class CLANotSupportedException extends RuntimeException {

	private static final long serialVersionUID = -4064529933657504359L;

	/**
	 * Stays -1 unless the (message, errorCode) constructor is used.
	 */
	private int errorCode = -1;

	public CLANotSupportedException() {}

	public CLANotSupportedException(final String message) {
		super(message);
	}

	public CLANotSupportedException(final String message, final int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public CLANotSupportedException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public CLANotSupportedException(final Throwable cause) {
		super(cause);
	}


	/**
	 * Follows getCause links to the last non-null cause: with no cause it returns this, and for
	 * this → IOException → EOFException it returns the EOFException.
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
