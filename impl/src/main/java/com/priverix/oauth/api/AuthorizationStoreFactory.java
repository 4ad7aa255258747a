package com.priverix.oauth.api;

/**
 * Holds the one AuthorizationStore in use, set by the implementing component when it activates.
 */
public class AuthorizationStoreFactory {

	private static AuthorizationStore instance;

	public static AuthorizationStore getInstance() {
		return instance;
	}

	public static void setInstance(AuthorizationStore instance) {
		AuthorizationStoreFactory.instance = instance;
	}
}
