/*
 * In-memory authorization code: a SimpleToken with a random code, plus the redirect URL the code
 * was granted for.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.AuthorizationToken;
import com.priverix.oauth.api.Client;
import com.priverix.oauth.api.Scope;

import java.util.Set;

public class SimpleAuthorizationCode extends SimpleToken implements AuthorizationToken {

	private final String redirectURL;

	public SimpleAuthorizationCode(Client client, String username, Set<Scope> scopes, String redirectURL, long expireTimestamp) {
		// Only the client's id is kept. expireTimestamp is an absolute time in milliseconds, which
		// isExpired compares with the current time.
		super(client.getClientId(), scopes, username, expireTimestamp);
		this.redirectURL = redirectURL;
	}

	@Override
	public String getRedirectURL() {
		return redirectURL;
	}
}
