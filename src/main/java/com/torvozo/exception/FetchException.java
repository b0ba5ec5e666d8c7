package com.torvozo.exception;

/**
 * Checked exception for a failed fetch; the cause overload keeps the underlying error.
 */
public class FetchException extends Exception {
	private static final long serialVersionUID = -5080881217678014162L;

	public FetchException(String message) {
		super(message);
	}

	public FetchException(String message, Throwable cause) {
		super(message, cause);
	}
}
