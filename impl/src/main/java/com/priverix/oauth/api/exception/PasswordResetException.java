/*
 * Checked exception carrying the message of a failed password reset.
 */
package com.priverix.oauth.api.exception;

public class PasswordResetException extends Exception {

	private static final long serialVersionUID = 1L;

	public PasswordResetException(String message) {
		super(message);
	}
}
