/*
 * Finds a user by credentials for a tenant or a client, or by username alone for a client; it also
 * registers and activates users and adds applications to them.
 */
package com.priverix.oauth.api;

public interface UserAuthenticator {

	OAuthUser getUser(String username, String password, String tenant);

	OAuthUser getUser(String username, String password, Client client);

	OAuthUser getUser(String username, Client client);

	void register(String username, String password, Client client);

	void activate(String username, Client client);

	void addApplication(String username, String instance, String application);
}
