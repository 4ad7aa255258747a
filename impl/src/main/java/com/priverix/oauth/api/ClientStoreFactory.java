package com.priverix.oauth.api;

/**
 * Holds the one ClientStore in use, set by the implementing component when it activates.
 */
public class ClientStoreFactory {

	private static ClientStore instance;

	public static ClientStore getInstance() {
		return instance;
	}

	public static void setInstance(ClientStore instance) {
		ClientStoreFactory.instance = instance;
	}
}
