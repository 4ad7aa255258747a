package com.priverix.oauth.web;

import com.priverix.oauth.api.Client;

/**
 * What the HttpSession keeps between the sign-in steps: the client and the signed-in username.
 */
public class OAuthSession {

	private final Client client;
	private final String username;

	public OAuthSession(Client client, String username) {
		this.client = client;
		this.username = username;
	}

	public Client getClient() {
		return client;
	}

	public String getUsername() {
		return username;
	}
}
