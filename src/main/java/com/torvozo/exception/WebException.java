/*
 * A checked exception that can wrap an underlying cause, so the original stack trace is kept.
 */
package com.torvozo.exception;

public class WebException extends Exception {
	private static final long serialVersionUID = -5080881217678014162L;

	public WebException(String message) {
		super(message);
	}

	public WebException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * With only a cause, the message becomes the cause's toString, or null when the cause is null.
	 */
	public WebException(Throwable cause) {
		super(cause);
	}
}
