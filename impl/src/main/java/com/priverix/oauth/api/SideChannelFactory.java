package com.priverix.oauth.api;

/**
 * Holds the one SideChannel in use, set by the implementing component when it activates.
 */
public class SideChannelFactory {

	private static SideChannel instance;

	public static SideChannel getInstance() {
		return instance;
	}

	public static void setInstance(SideChannel instance) {
		SideChannelFactory.instance = instance;
	}
}
