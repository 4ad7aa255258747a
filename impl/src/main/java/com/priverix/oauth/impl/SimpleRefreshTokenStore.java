/*
 * Keeps refresh tokens in a plain HashMap keyed by each token's code. The token lifetime is read
 * from configuration at activation and then used by generate. Lookups by code reject unknown,
 * expired or foreign-client tokens but leave them in the map. delete(AccessToken) removes every
 * refresh token tied to a given access token code. The tenant overloads ignore the tenant and
 * delegate.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.AccessToken;
import com.priverix.oauth.api.Client;
import com.priverix.oauth.api.RefreshToken;
import com.priverix.oauth.api.RefreshTokenStore;
import com.priverix.oauth.api.RefreshTokenStoreFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(name = "priverix.oauth.refreshtokenstore.simple", configurationPolicy = ConfigurationPolicy.REQUIRE, immediate = true)
public class SimpleRefreshTokenStore implements RefreshTokenStore {
    
    private static final Logger logger = LoggerFactory.getLogger(SimpleRefreshTokenStore.class);
	
	/**
	 * Not synchronized, unlike the other stores in this package.
	 */
	private final Map<String,RefreshToken> refreshes = new HashMap<>();

	/**
	 * Lifetime of a generated refresh token in milliseconds, from the configuration key ttl.
	 */
	private long ttl;

	/**
	 * Builds the token only. insert must follow for lookups to see it.
	 */
	@Override
	public RefreshToken createRefreshToken(AccessToken accessToken, long ttl) {
		return new SimpleRefreshToken(accessToken, ttl);
	}

	@Activate
	public void activate(Map<String,Object> settings) {
		// A missing ttl becomes the string "null" and throws NumberFormatException, so activation
		// fails before the factory is set. A value of "3600000" gives a one-hour lifetime.
		this.ttl = Long.parseLong(String.valueOf(settings.get("ttl")));
		RefreshTokenStoreFactory.setInstance(this);
	}
	
	@Override
	public void insert(RefreshToken refreshToken) {
		logger.info("Add refresh token for {} of client {}",refreshToken.getUsername(),refreshToken.getClientId());
	    this.refreshes.put(refreshToken.getCode(), refreshToken);
	}

	@Override
	public void delete(RefreshToken refreshToken) {
		logger.info("Remove refresh token for {} of client {}",refreshToken.getUsername(),refreshToken.getClientId());
		this.refreshes.remove(refreshToken.getCode());
	}
	
	@Override
	public void delete(AccessToken token) {
		logger.info("Remove oauth token for {} of client {}",token.getUsername(),token.getClientId());
		// Scans every entry, because the map is keyed by refresh code rather than access code.
		// iterator.remove lets it delete during the loop without a
		// ConcurrentModificationException.
		Iterator<RefreshToken> iterator = refreshes.values().iterator();
		while (iterator.hasNext()) {
			RefreshToken refresh = iterator.next();
			if(refresh.getAccessTokenCode().equals(token.getCode())) {
				logger.info("Remove matching refresh token for {}",refresh.getUsername());
				iterator.remove();
			}
		}
	}

	/**
	 * Returns the token only if it exists, is not expired, and has the same client id, with two
	 * nulls counting as equal. An expired token stays stored.
	 */
	@Override
	public RefreshToken getRefreshToken(String token, String clientId, String clientSecret) {
		RefreshToken refreshToken = this.refreshes.get(token);
		if (refreshToken == null) {
		    return null;
		}
		if (refreshToken.isExpired()) {
		    return null;
		}
		if (!Objects.equals(refreshToken.getClientId(), clientId)) {
		    return null;
		}
        
		return refreshToken;
	}

	@Override
	public RefreshToken getRefreshToken(AccessToken accessToken) {
		return null;
	}

	@Override
	public List<RefreshToken> findTokens(String clientId, String username) {
		return null;
	}

	@Override
	public List<RefreshToken> findTokens(String username) {
		return null;
	}

	@Override
	public void update(RefreshToken refreshToken) {
	    // put adds the token when its code is new, so this also acts as an insert.
	    this.refreshes.put(refreshToken.getCode(), refreshToken);

	}

	@Override
	public RefreshToken find(String tenant, Client client, String code) {
		return getRefreshToken(code, client.getClientId(), client.getSecret());
	}

	/**
	 * The client is not read. The lifetime comes from the ttl configured at activation.
	 */
	@Override
	public RefreshToken generate(Client client, AccessToken accessToken) {
		return createRefreshToken(accessToken, ttl);
	}

	@Override
	public void insert(String tenant, RefreshToken refreshToken) {
		insert(refreshToken);
	}

	@Override
	public void delete(String tenant, RefreshToken refreshToken) {
		delete(refreshToken);
	}

	@Override
	public void delete(String tenant, AccessToken accessToken) {
		delete(accessToken);
	}

}
