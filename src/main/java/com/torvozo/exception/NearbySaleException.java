/*
 * A checked exception with no message or cause, so only its type signals the failure.
 */
package com.torvozo.exception;

public class NearbySaleException extends Exception {
	private static final long serialVersionUID = 7946685067530746737L;

	public NearbySaleException() {
	}

}
