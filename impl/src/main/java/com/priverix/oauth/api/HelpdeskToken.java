package com.priverix.oauth.api;

/**
 * Lets a helpdesk user sign in to an account with the helpdesk user's own password.
 */
public interface HelpdeskToken {

	/**
	 * @return the helpdesk user whose password opens the account
	 */
	String getUsername();

	boolean isExpired();
}
