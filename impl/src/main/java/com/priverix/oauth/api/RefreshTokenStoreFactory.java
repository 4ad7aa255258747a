package com.priverix.oauth.api;

/**
 * Holds the one RefreshTokenStore in use, set by the implementing component when it activates.
 */
public class RefreshTokenStoreFactory {

	private static RefreshTokenStore instance;

	public static RefreshTokenStore getInstance() {
		return instance;
	}

	public static void setInstance(RefreshTokenStore instance) {
		RefreshTokenStoreFactory.instance = instance;
	}
}
