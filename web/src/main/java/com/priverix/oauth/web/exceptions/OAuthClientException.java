package com.priverix.oauth.web.exceptions;

import jakarta.servlet.http.HttpServletResponse;

/**
 * Represents a caught OAuth Exception from the client perspective
 */
public class OAuthClientException extends Exception {
	
	private static final long serialVersionUID = -4687420448912787781L;
	
	/**
	 * Set only in the constructors; nothing changes it afterwards.
	 */
	private int statusCode;

	/**
	 * Creates an instance for given message and status code
	 * @param message The custom message
	 * @param statusCode The status code
	 */
	public OAuthClientException(String message, int statusCode) {
		super(message);
		// Stored as given with no range check, so zero, negative or non-HTTP values reach
		// getStatusCode unchanged.
		this.statusCode = statusCode;
	}
	
	/**
	 * Creates an instance for given message and status code Bad request (400).
	 * @param message The custom message
	 */
	public OAuthClientException(String message) {
		this(message, HttpServletResponse.SC_BAD_REQUEST);
	}

	/**
	 * Get the status code
	 * @return The status code
	 */
	public int getStatusCode() {
		return this.statusCode;
	}
	
}
