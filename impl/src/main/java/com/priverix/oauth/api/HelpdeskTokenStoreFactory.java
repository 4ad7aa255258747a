package com.priverix.oauth.api;

/**
 * Holds the one HelpdeskTokenStore in use, set by the implementing component when it activates.
 */
public class HelpdeskTokenStoreFactory {

	private static HelpdeskTokenStore instance;

	public static HelpdeskTokenStore getInstance() {
		return instance;
	}

	public static void setInstance(HelpdeskTokenStore instance) {
		HelpdeskTokenStoreFactory.instance = instance;
	}
}
