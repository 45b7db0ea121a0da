/*
 * Runtime exception carrying a message, an optional cause and an int error code, with a way to
 * reach the deepest cause.
 */
package com.soldevia.security.exceptions;

public class WhiteListProcessesException extends RuntimeException {

	private static final long serialVersionUID = -4064529933657504359L;

	/**
	 * Defaults to -1 and changes only through the constructor that takes a message and an
	 * errorCode.
	 */
	private int errorCode = -1;

	public WhiteListProcessesException() {}

	public WhiteListProcessesException(final String message) {
		super(message);
	}

	public WhiteListProcessesException(final String message, final int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public WhiteListProcessesException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public WhiteListProcessesException(final Throwable cause) {
		super(cause);
	}


	/**
	 * Steps through getCause until it reaches null or a self-referencing cause; returns this when
	 * the exception was built without a cause.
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
