package com.priverix.oauth.impl;

import com.priverix.oauth.api.AccessToken;
import com.priverix.oauth.api.AuthorizationToken;
import com.priverix.oauth.api.RefreshToken;
import com.priverix.oauth.api.Scope;
import com.priverix.oauth.api.TokenStore;
import com.priverix.oauth.api.TokenStoreFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

@Component(name = "priverix.oauth.tokenstore.simple", configurationPolicy = ConfigurationPolicy.REQUIRE)
public class SimpleTokenStore implements TokenStore {
	
	private final Map<String,AccessToken> tokens = new HashMap<>();

	@Activate
	public void activate() {
		TokenStoreFactory.setInstance(this);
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
		return this.tokens.get(token);
	}


	@Override
	public void delete(String token) {
		this.tokens.remove(token);
	}


	@Override
	public void insert(AccessToken oauthToken) {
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
	    this.tokens.put(accessToken.getCode(), accessToken);
	}

    @Override
    public void refresh(String code) {
        // empty
    }

}
