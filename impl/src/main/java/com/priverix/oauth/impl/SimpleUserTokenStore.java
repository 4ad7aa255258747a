package com.priverix.oauth.impl;

import com.priverix.oauth.api.Client;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * In-memory tokens of one kind, keyed by code, each valid for the configured ttl (milliseconds).
 */
public abstract class SimpleUserTokenStore {

	private final Map<String,SimpleUserToken> tokens = new HashMap<>();
	private long ttl;

	protected void configure(Map<String,Object> settings) {
		this.ttl = Long.parseLong(String.valueOf(settings.get("ttl")));
	}

	public SimpleUserToken generate(Client client, String username) {
		return new SimpleUserToken(client.getClientId(), username, System.currentTimeMillis() + ttl);
	}

	/**
	 * Finds the client's token whose code is the key, or, when byUsername, whose username is the key.
	 */
	protected SimpleUserToken find(Client client, String key, boolean byUsername) {
		for (SimpleUserToken token : tokens.values()) {
			if (Objects.equals(token.getClientId(), client.getClientId())
					&& key.equals(byUsername ? token.getUsername() : token.getCode())) {
				return token;
			}
		}
		return null;
	}

	protected void insert(Object token) {
		SimpleUserToken userToken = (SimpleUserToken) token;
		tokens.put(userToken.getCode(), userToken);
	}

	protected void delete(Object token) {
		tokens.remove(((SimpleUserToken) token).getCode());
	}
}
