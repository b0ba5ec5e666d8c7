/*
 * A checked exception built from a message alone, which callers must catch or declare.
 */
package com.torvozo.exception;

public class InvalidResponseException extends Exception {
	private static final long serialVersionUID = -3426979375510387648L;

	public InvalidResponseException(String message) {
		super(message);
	}
}
