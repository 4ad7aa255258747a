/*
 * In-memory password reset token store, a configured OSGi component that registers with
 * PasswordResetTokenStoreFactory once its ttl has been read. SimpleUserTokenStore holds the
 * tokens; the tenant arguments are not used.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.Client;
import com.priverix.oauth.api.PasswordResetToken;
import com.priverix.oauth.api.PasswordResetTokenStore;
import com.priverix.oauth.api.PasswordResetTokenStoreFactory;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

@Component(name = "priverix.oauth.passwordresettokenstore.simple", configurationPolicy = ConfigurationPolicy.REQUIRE, immediate = true)
public class SimplePasswordResetTokenStore extends SimpleUserTokenStore implements PasswordResetTokenStore {

	@Activate
	public void activate(Map<String,Object> settings) {
		// Runs before setInstance; with ttl still 0, a token generated through the factory would
		// already be expired.
		configure(settings);
		PasswordResetTokenStoreFactory.setInstance(this);
	}

	/**
	 * The key is the token's code only, so a username never serves as a reset token.
	 */
	@Override
	public PasswordResetToken find(String tenant, Client client, String key) {
		return find(client, key, false);
	}

	@Override
	public void insert(String tenant, PasswordResetToken token) {
		insert(token);
	}

	@Override
	public void delete(String tenant, PasswordResetToken token) {
		delete(token);
	}
}
