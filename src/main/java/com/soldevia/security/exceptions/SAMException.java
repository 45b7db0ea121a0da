/*
 * Separates SAM failures from other security errors by type alone; it adds no state and hands
 * every constructor's arguments to SecurityException.
 */
package com.soldevia.security.exceptions;

/**
 * SecurityException for a SAM (secure access module) failure.
 */
public class SAMException extends SecurityException {

	private static final long serialVersionUID = -2176520138937151309L;

	public SAMException() {}

	public SAMException(final String message) {
		super(message);
	}

	public SAMException(final String message, final int errorCode) {
		super(message, errorCode);
	}

	public SAMException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public SAMException(final Throwable cause) {
		super(cause);
	}
}
