/*
 * Keeps authorization codes in a map held in memory and keyed by code string, and serves them to
 * callers through both the authorization store and the authorization token store factories.
 * createAuthorizationCode only builds a code, so the caller must insert it before it can be found.
 * getCode removes an expired code when it is looked up. Every tenant-taking overload ignores the
 * tenant and delegates.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.AuthorizationStore;
import com.priverix.oauth.api.AuthorizationStoreFactory;
import com.priverix.oauth.api.AuthorizationToken;
import com.priverix.oauth.api.AuthorizationTokenStore;
import com.priverix.oauth.api.AuthorizationTokenStoreFactory;
import com.priverix.oauth.api.Client;
import com.priverix.oauth.api.Scope;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(name = "priverix.oauth.authorizationstore.simple", configurationPolicy = ConfigurationPolicy.REQUIRE, immediate = true)
public class SimpleAuthorizationStore implements AuthorizationStore, AuthorizationTokenStore {

	/**
	 * Each single map call is synchronized. The map key is always the token's own getCode value.
	 */
	private final Map<String,AuthorizationToken> codes = Collections.synchronizedMap(new HashMap<>());
	
    private static final Logger logger = LoggerFactory.getLogger(SimpleAuthorizationStore.class);

	/**
	 * Hands this one instance to both factories, so the two interfaces share the same map.
	 */
	@Activate
	public void activate() {
		AuthorizationStoreFactory.setInstance(this);
		AuthorizationTokenStoreFactory.setInstance(this);
	}
	
	
	@Override
	public void insert(AuthorizationToken authorizationCode) {
		logger.info("Add authorization code: {}",authorizationCode.getCode());
		this.codes.put(authorizationCode.getCode(), authorizationCode);
	}

	/**
	 * Applies its checks in this order: missing, then expired, then wrong client. Only the expired
	 * case removes the entry, so an unknown client cannot remove a valid code.
	 */
	@Override
	public AuthorizationToken getCode(String token, String clientId, String secret) {
	    logger.info("Lookup authorization code: {}",token);
		AuthorizationToken authorizationCode = this.codes.get(token);
		if (authorizationCode == null) {
            logger.info("Authorization code is null: {}",token);
		    return null;
		}
		if (authorizationCode.isExpired()) {
            logger.info("Authorization code {} is expired",token);
		    this.codes.remove(authorizationCode.getCode());
		    return null;
		}
		// Objects.equals makes a null client id match only a code whose client id is also null.
		if (!Objects.equals(authorizationCode.getClientId(), clientId)) {
            logger.info("Authorization code {} was not issued to client {}",token,clientId);
		    return null;
		}
		return this.codes.get(token);
	}

	@Override
	public void delete(AuthorizationToken authorizationCode) {
        logger.info("Remove authorization code: {}",authorizationCode.getCode());
		this.codes.remove(authorizationCode.getCode());
	}

	/**
	 * The tenant is not read. The client's id and secret go to getCode.
	 */
	@Override
	public AuthorizationToken find(String tenant, Client client, String code) {
		return getCode(code, client.getClientId(), client.getSecret());
	}

	@Override
	public void delete(String tenant, AuthorizationToken authorizationCode) {
		delete(authorizationCode);
	}

	/**
	 * Builds the code without storing it, so it stays unfindable until insert is called.
	 */
	@Override
    public AuthorizationToken createAuthorizationCode(Client client, String username, Set<Scope> scopes, String redirectURI, long expireTimestamp) {
	    return new SimpleAuthorizationCode(client, username, scopes, redirectURI, expireTimestamp );
	}

}
