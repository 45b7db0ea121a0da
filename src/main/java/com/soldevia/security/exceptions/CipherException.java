/*
 * Each constructor forwards unchanged to the matching SecurityException constructor, so the error
 * code stays -1 unless the message-and-code form is used.
 */
package com.soldevia.security.exceptions;

/**
 * SecurityException for an encryption or decryption failure.
 */
public class CipherException extends SecurityException {

	private static final long serialVersionUID = 4473815830285941166L;

	public CipherException() {}

	public CipherException(final String message) {
		super(message);
	}

	public CipherException(final String message, final int errorCode) {
		super(message, errorCode);
	}

	public CipherException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public CipherException(final Throwable cause) {
		super(cause);
	}
}
