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
		configure(settings);
		ActivationTokenStoreFactory.setInstance(this);
	}

	/**
	 * The key is a token's code or the username it was generated for.
	 */
	@Override
	public ActivationToken find(String tenant, Client client, String key) {
		return find(client, key, true);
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
