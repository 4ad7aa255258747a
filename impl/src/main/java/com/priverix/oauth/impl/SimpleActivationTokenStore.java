/*
 * In-memory activation token store, run as a configured OSGi component that registers itself with
 * ActivationTokenStoreFactory when it activates. It maps the ActivationTokenStore signatures onto
 * SimpleUserTokenStore, which holds the tokens and their ttl. The tenant arguments are never used.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.ActivationToken;
import com.priverix.oauth.api.ActivationTokenStore;
import com.priverix.oauth.api.ActivationTokenStoreFactory;
import com.priverix.oauth.api.Client;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

@Component(name = "priverix.oauth.activationtokenstore.simple", configurationPolicy = ConfigurationPolicy.REQUIRE, immediate = true)
public class SimpleActivationTokenStore extends SimpleUserTokenStore implements ActivationTokenStore {

	@Activate
	public void activate(Map<String,Object> settings) {
		// Runs before setInstance so that no caller gets the store while ttl is still 0; a ttl of
		// 0 would make each new token expire at once.
		configure(settings);
		ActivationTokenStoreFactory.setInstance(this);
	}

	/**
	 * The key is a token's code.
	 */
	@Override
	public ActivationToken find(String tenant, Client client, String key) {
		return find(client, key, false);
	}

	@Override
	public ActivationToken findByUsername(String tenant, Client client, String username) {
		// Matches on username. If one client has several tokens for that user, whichever the map
		// yields first is returned.
		return find(client, username, true);
	}

	@Override
	public void insert(String tenant, ActivationToken token) {
		insert(token);
	}

	@Override
	public void delete(String tenant, ActivationToken token) {
		delete(token);
	}
}
