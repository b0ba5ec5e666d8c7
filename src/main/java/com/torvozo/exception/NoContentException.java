/*
 * A checked exception carrying a message only, which getMessage returns unchanged.
 */
package com.torvozo.exception;

public class NoContentException extends Exception {
	private static final long serialVersionUID = -8074944119039655496L;

	public NoContentException(String message) {
		super(message);
	}
}
