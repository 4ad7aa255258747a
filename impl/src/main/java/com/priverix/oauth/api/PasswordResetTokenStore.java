/*
 * Tenant-scoped password reset tokens, found per client by code; generate builds one for a
 * username and insert stores it.
 */
package com.priverix.oauth.api;

public interface PasswordResetTokenStore {

	PasswordResetToken find(String tenant, Client client, String key);

	PasswordResetToken generate(Client client, String username);

	void insert(String tenant, PasswordResetToken token);

	void delete(String tenant, PasswordResetToken token);
}
