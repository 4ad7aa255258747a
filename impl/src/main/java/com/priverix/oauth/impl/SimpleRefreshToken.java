/*
 * Refresh token that copies the client, scopes and user from an access token and remembers that
 * token's code.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.AccessToken;
import com.priverix.oauth.api.RefreshToken;

public class SimpleRefreshToken extends SimpleToken implements RefreshToken {

	private final String accessTokenCode;

	/**
	 * @param ttl the lifetime in milliseconds from now
	 */
	public SimpleRefreshToken(AccessToken accessToken, long ttl) {
		// Expiry is now plus ttl; a ttl of 0 gives a token that is already expired, because
		// isExpired uses >=.
		super(accessToken.getClientId(), accessToken.getScopes(), accessToken.getUsername(), System.currentTimeMillis() + ttl);
		this.accessTokenCode = accessToken.getCode();
	}

	@Override
	public String getAccessTokenCode() {
		return accessTokenCode;
	}
}
