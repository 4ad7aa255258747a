package com.priverix.oauth.api;

/**
 * Holds the one UserStore in use, set by the implementing component when it activates.
 */
public class UserStoreFactory {

	private static UserStore instance;

	public static UserStore getInstance() {
		return instance;
	}

	public static void setInstance(UserStore instance) {
		UserStoreFactory.instance = instance;
	}
}
