/*
 * Tenant-scoped activation tokens, looked up per client either by code (the key) or by username;
 * generate builds a token for a username and insert stores it.
 */
package com.priverix.oauth.api;

public interface ActivationTokenStore {

	ActivationToken find(String tenant, Client client, String key);

	ActivationToken findByUsername(String tenant, Client client, String username);

	ActivationToken generate(Client client, String username);

	void insert(String tenant, ActivationToken token);

	void delete(String tenant, ActivationToken token);
}
