/*
 * A checked exception that carries only a message string, with no cause.
 */
package com.torvozo.exception;

public class IncorrectContentException extends Exception {
	private static final long serialVersionUID = -7702212429762295682L;

	public IncorrectContentException(String message) {
		super(message);
	}
}
