/*
 * Stores access tokens in a synchronized map keyed by token code and registers itself with both
 * token store factories. The createAccessToken overloads only build SimpleAccessToken objects. The
 * generate overloads build "bearer" tokens whose expiry is the current time plus the client's TTL.
 * A caller must insert a token before getToken or find can return it. Every tenant overload
 * ignores the tenant and delegates.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.AccessToken;
import com.priverix.oauth.api.AccessTokenStore;
import com.priverix.oauth.api.AccessTokenStoreFactory;
import com.priverix.oauth.api.AuthorizationToken;
import com.priverix.oauth.api.Client;
import com.priverix.oauth.api.RefreshToken;
import com.priverix.oauth.api.Scope;
import com.priverix.oauth.api.TokenStore;
import com.priverix.oauth.api.TokenStoreFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

@Component(name = "priverix.oauth.tokenstore.simple", configurationPolicy = ConfigurationPolicy.REQUIRE, immediate = true)
public class SimpleTokenStore implements TokenStore, AccessTokenStore {

	/**
	 * Used as the token type for every token that generate builds.
	 */
	private static final String TOKEN_TYPE = "bearer";
	
	/**
	 * Single calls are synchronized. Keys are the tokens' own getCode values.
	 */
	private final Map<String,AccessToken> tokens = Collections.synchronizedMap(new HashMap<>());

	@Activate
	public void activate() {
		TokenStoreFactory.setInstance(this);
		AccessTokenStoreFactory.setInstance(this);
	}
	
	@Override
	public AccessToken createAccessToken(AuthorizationToken authorizationCode, String type, long expireTimestamp) {
		return new SimpleAccessToken(authorizationCode, type, expireTimestamp);
	}
	
    @Override
    public AccessToken createAccessToken(RefreshToken refreshToken, String type, long expireTimestamp) {
        return new SimpleAccessToken(refreshToken, type, expireTimestamp);
    }


	@Override
	public AccessToken getToken(String token) {
		// Expiry is not checked here, so an expired token is still returned until it is deleted.
		return this.tokens.get(token);
	}


	@Override
	public void delete(String token) {
		this.tokens.remove(token);
	}


	@Override
	public void insert(AccessToken oauthToken) {
		// A token whose code is already stored replaces the earlier one.
		this.tokens.put(oauthToken.getCode(),oauthToken);
	}

	@Override
	public AccessToken createAccessToken(String clientId, String username, Set<Scope> scopes, String type, long expireTimestamp) {
		return new SimpleAccessToken(clientId, scopes,username,expireTimestamp,type); 
	}

	@Override
	public List<AccessToken> getTokens(String clientId, String username) {
		return null;
	}

	@Override
	public List<AccessToken> getTokens(String username) {
		return null;
	}

	@Override
	public void update(AccessToken accessToken) {
	    // Same as insert: put adds the token when its code is new.
	    this.tokens.put(accessToken.getCode(), accessToken);
	}

    @Override
    public void refresh(String code) {
        // empty
    }

	@Override
	public AccessToken find(String tenant, String code) {
		return getToken(code);
	}

	@Override
	public void delete(String tenant, String code) {
		delete(code);
	}

	@Override
	public void insert(String tenant, AccessToken accessToken) {
		insert(accessToken);
	}

	@Override
	public AccessToken generate(Client client, String username, Set<Scope> scopes) {
		return createAccessToken(client.getClientId(), username, scopes, TOKEN_TYPE, expireTimestamp(client));
	}

	@Override
	public AccessToken generate(Client client, RefreshToken refreshToken) {
		return createAccessToken(refreshToken, TOKEN_TYPE, expireTimestamp(client));
	}

	@Override
	public AccessToken generate(Client client, AuthorizationToken authorizationToken) {
		return createAccessToken(authorizationToken, TOKEN_TYPE, expireTimestamp(client));
	}

	/**
	 * Adds the client's TTL to the current epoch milliseconds, so the TTL must be in milliseconds.
	 * For example, a current time of 1,000,000 and a TTL of 3,600,000 give an expiry of 4,600,000.
	 */
	private static long expireTimestamp(Client client) {
		return System.currentTimeMillis() + client.getAccessTokenTTL();
	}

}
