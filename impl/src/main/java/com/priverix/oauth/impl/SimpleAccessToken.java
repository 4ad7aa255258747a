/*
 * Builds in-memory access tokens. SimpleToken holds the client id, scopes, optional username and
 * expiry timestamp, and this class adds a token type that getTokenType returns. The constructors
 * either take these values directly or copy the client id, scopes and username from a refresh
 * token or an authorization token, with a new expiry in each case.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.AccessToken;
import com.priverix.oauth.api.AuthorizationToken;
import com.priverix.oauth.api.RefreshToken;
import com.priverix.oauth.api.Scope;

import java.util.Set;

public class SimpleAccessToken extends SimpleToken implements AccessToken {

    private String type;

    /**
     * Takes the expiry before the type, while the four-argument form below takes them in the other
     * order, so check the argument order when choosing an overload.
     */
    public SimpleAccessToken(String clientId, Set<Scope> scopes, String username, long expireTimestamp,
            String type) {
        super(clientId,scopes,username,expireTimestamp);
        this.type = type;
    }

    public SimpleAccessToken(RefreshToken refreshToken, String type, long expireTimestamp) {
        super(refreshToken.getClientId(),refreshToken.getScopes(),refreshToken.getUsername(),expireTimestamp);
        this.type = type;
	}

	public SimpleAccessToken(AuthorizationToken code, String type, long expireTimestamp) {
		super(code.getClientId(), code.getScopes(),code.getUsername(),expireTimestamp);
		this.type = type;
	}

	/**
	 * Passes a null username to SimpleToken, for a token issued to a client without any user.
	 */
	public SimpleAccessToken(String clientId, Set<Scope> scopes, long expireTimestamp, String type) {
		super(clientId, scopes, null, expireTimestamp);
		this.type = type;
	}
	
	@Override
    public String getTokenType() {
        return this.type;
    }
}
