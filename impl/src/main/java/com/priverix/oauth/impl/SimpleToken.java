/*
 * Base for the in-memory tokens: it holds the client id, scopes, username and an absolute expiry,
 * each fixed at construction.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.Scope;

import java.util.Set;
import java.util.UUID;

/**
 * An in-memory token with a random code, valid until its expire timestamp.
 */
public class SimpleToken {

	/**
	 * Drawn once per instance and never changed, so maps keyed by code stay consistent.
	 */
	private final String code = UUID.randomUUID().toString();
	private final String clientId;
	private final Set<Scope> scopes;
	private final String username;
	private final long expireTimestamp;

	public SimpleToken(String clientId, Set<Scope> scopes, String username, long expireTimestamp) {
		this.clientId = clientId;
		// The set is kept as passed and is not copied; SimpleUserToken passes null.
		this.scopes = scopes;
		this.username = username;
		this.expireTimestamp = expireTimestamp;
	}

	public String getCode() {
		return code;
	}

	public String getClientId() {
		return clientId;
	}

	public Set<Scope> getScopes() {
		return scopes;
	}

	public String getUsername() {
		return username;
	}

	public boolean isExpired() {
		// Counts as expired from the exact millisecond of expireTimestamp on.
		return System.currentTimeMillis() >= expireTimestamp;
	}
}
