package com.priverix.oauth.api;

/**
 * Holds the one TokenStore in use, set by the implementing component when it activates.
 */
public class TokenStoreFactory {

	private static TokenStore instance;

	public static TokenStore getInstance() {
		return instance;
	}

	public static void setInstance(TokenStore instance) {
		TokenStoreFactory.instance = instance;
	}
}
