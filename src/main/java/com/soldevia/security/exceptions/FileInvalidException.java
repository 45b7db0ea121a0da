/*
 * Lets callers catch a failed file validation apart from other security errors; its five
 * constructors only forward to SecurityException, which keeps the message, cause and error code.
 */
package com.soldevia.security.exceptions;

/**
 * SecurityException for a content file that fails validation.
 */
public class FileInvalidException extends SecurityException {

	private static final long serialVersionUID = 3305127495583109422L;

	public FileInvalidException() {}

	public FileInvalidException(final String message) {
		super(message);
	}

	public FileInvalidException(final String message, final int errorCode) {
		super(message, errorCode);
	}

	public FileInvalidException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public FileInvalidException(final Throwable cause) {
		super(cause);
	}
}
