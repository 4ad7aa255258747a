/*
 * Collects every HelpdeskToken service through a dynamic, multiple OSGi reference into a map keyed
 * by account, and publishes itself through HelpdeskTokenStoreFactory. Tokens can arrive and leave
 * at any time after activation. Lookups ignore the tenant and the client.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.Client;
import com.priverix.oauth.api.HelpdeskToken;
import com.priverix.oauth.api.HelpdeskTokenStore;
import com.priverix.oauth.api.HelpdeskTokenStoreFactory;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component(name = "priverix.oauth.helpdesktokenstore.simple", configurationPolicy = ConfigurationPolicy.REQUIRE, immediate = true)
public class SimpleHelpdeskTokenStore implements HelpdeskTokenStore {

	/**
	 * Keyed by the account that each token opens.
	 */
	private final Map<String,HelpdeskToken> tokens = new HashMap<>();

	@Activate
	public void activate() {
		HelpdeskTokenStoreFactory.setInstance(this);
	}

	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "removeToken", cardinality = ReferenceCardinality.MULTIPLE)
	public void addToken(HelpdeskToken token) {
		// Requires a SimpleHelpdeskToken, or the cast throws. A second token for the same account
		// replaces the first one in the map.
		this.tokens.put(((SimpleHelpdeskToken)token).getAccount(), token);
	}

	public void removeToken(HelpdeskToken token) {
		// delete ignores its tenant, so null is passed.
		delete(null, token);
	}

	@Override
	public HelpdeskToken find(String tenant, Client client, String username) {
		// The username argument is the account to open, not the helpdesk user who signs in.
		return this.tokens.get(username);
	}

	@Override
	public void delete(String tenant, HelpdeskToken token) {
		// Removes one entry whose value is this token, found by value rather than by account.
		this.tokens.values().remove(token);
	}
}
