package com.priverix.oauth.api;

/**
 * Holds the one ScopeAcceptanceStore in use, set by the implementing component when it activates.
 */
public class ScopeAcceptanceStoreFactory {

	private static ScopeAcceptanceStore instance;

	public static ScopeAcceptanceStore getInstance() {
		return instance;
	}

	public static void setInstance(ScopeAcceptanceStore instance) {
		ScopeAcceptanceStoreFactory.instance = instance;
	}
}
