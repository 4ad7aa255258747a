package com.priverix.oauth.api;

/**
 * Holds the one ScopeStore in use, set by the implementing component when it activates.
 */
public class ScopeStoreFactory {

	private static ScopeStore instance;

	public static ScopeStore getInstance() {
		return instance;
	}

	public static void setInstance(ScopeStore instance) {
		ScopeStoreFactory.instance = instance;
	}
}
