package com.priverix.oauth.api;

/**
 * Holds the one AuthorizationTokenStore in use, set by the implementing component when it activates.
 */
public class AuthorizationTokenStoreFactory {

	private static AuthorizationTokenStore instance;

	public static AuthorizationTokenStore getInstance() {
		return instance;
	}

	public static void setInstance(AuthorizationTokenStore instance) {
		AuthorizationTokenStoreFactory.instance = instance;
	}
}
