package com.priverix.oauth.api;

/**
 * Holds the one AccessTokenStore in use, set by the implementing component when it activates.
 */
public class AccessTokenStoreFactory {

	private static AccessTokenStore instance;

	public static AccessTokenStore getInstance() {
		return instance;
	}

	public static void setInstance(AccessTokenStore instance) {
		AccessTokenStoreFactory.instance = instance;
	}
}
