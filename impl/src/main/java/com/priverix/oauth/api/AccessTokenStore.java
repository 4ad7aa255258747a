/*
 * Tenant-scoped storage of access tokens keyed by code, plus three ways to generate one: for a
 * user and a set of scopes, from a refresh token, or from an authorization token.
 */
package com.priverix.oauth.api;

import java.util.Set;

public interface AccessTokenStore {

	AccessToken find(String tenant, String code);

	void delete(String tenant, String code);

	void insert(String tenant, AccessToken accessToken);

	AccessToken generate(Client client, String username, Set<Scope> scopes);

	AccessToken generate(Client client, RefreshToken refreshToken);

	AccessToken generate(Client client, AuthorizationToken authorizationToken);
}
