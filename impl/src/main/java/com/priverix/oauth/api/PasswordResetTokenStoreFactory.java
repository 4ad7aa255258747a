package com.priverix.oauth.api;

/**
 * Holds the one PasswordResetTokenStore in use, set by the implementing component when it activates.
 */
public class PasswordResetTokenStoreFactory {

	private static PasswordResetTokenStore instance;

	public static PasswordResetTokenStore getInstance() {
		return instance;
	}

	public static void setInstance(PasswordResetTokenStore instance) {
		PasswordResetTokenStoreFactory.instance = instance;
	}
}
