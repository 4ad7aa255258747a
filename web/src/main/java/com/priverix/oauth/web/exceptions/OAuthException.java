/*
 * Base for checked OAuth errors, carrying a display title alongside the standard exception
 * message.
 */
package com.priverix.oauth.web.exceptions;

public abstract class OAuthException extends Exception {

	private String title;
	private static final long serialVersionUID = -606357659059892218L;

	public final String getTitle() {
		return title;
	}

	public OAuthException(String title,String message) {
		super(message);
		this.title = title;
	}
}
