package com.priverix.oauth.api;

/**
 * Holds the one UserAuthenticator in use, set by the implementing component when it activates.
 */
public class UserAuthenticatorFactory {

	private static UserAuthenticator instance;

	public static UserAuthenticator getInstance() {
		return instance;
	}

	public static void setInstance(UserAuthenticator instance) {
		UserAuthenticatorFactory.instance = instance;
	}
}
