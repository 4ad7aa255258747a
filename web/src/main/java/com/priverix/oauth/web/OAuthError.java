package com.priverix.oauth.web;

/**
 * Error codes handed to the /auth pages in their error parameter.
 */
public enum OAuthError {
	GENERIC,
	INVALID_LOGIN,
	NOT_ACTIVATED_ACTIVATION_RESENT,
	TOKEN_EXPIRED,
	USERNAME_INVALID,
	PASSWORD_INVALID,
	PASSWORD_DONT_MATCH,
	SESSION_EXPIRED
}
