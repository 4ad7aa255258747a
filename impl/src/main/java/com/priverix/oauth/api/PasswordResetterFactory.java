package com.priverix.oauth.api;

/**
 * Holds the one PasswordResetter in use, set by the implementing component when it activates.
 */
public class PasswordResetterFactory {

	private static PasswordResetter instance;

	public static PasswordResetter getInstance() {
		return instance;
	}

	public static void setInstance(PasswordResetter instance) {
		PasswordResetterFactory.instance = instance;
	}
}
