/*
 * Gives an expired licence or server date its own catchable type; every constructor delegates
 * unchanged to SecurityException, so getErrorCode returns -1 unless a code is passed.
 */
package com.soldevia.security.exceptions;

/**
 * SecurityException for a licence or server date that is no longer valid.
 */
public class LicenseExpiredException extends SecurityException {

	private static final long serialVersionUID = -6981275310548220563L;

	public LicenseExpiredException() {}

	public LicenseExpiredException(final String message) {
		super(message);
	}

	public LicenseExpiredException(final String message, final int errorCode) {
		super(message, errorCode);
	}

	public LicenseExpiredException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public LicenseExpiredException(final Throwable cause) {
		super(cause);
	}
}
