/*
 * Tenant-scoped lookup and removal of authorization tokens by client and code.
 */
package com.priverix.oauth.api;

public interface AuthorizationTokenStore {

	AuthorizationToken find(String tenant, Client client, String code);

	void delete(String tenant, AuthorizationToken authorizationToken);
}
