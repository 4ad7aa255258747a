package com.priverix.oauth.api;

/**
 * Holds the one ActivationTokenStore in use, set by the implementing component when it activates.
 */
public class ActivationTokenStoreFactory {

	private static ActivationTokenStore instance;

	public static ActivationTokenStore getInstance() {
		return instance;
	}

	public static void setInstance(ActivationTokenStore instance) {
		ActivationTokenStoreFactory.instance = instance;
	}
}
