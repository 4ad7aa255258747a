/*
 * Keeps refresh tokens in two styles. One style finds them by code with client id and secret, by
 * their access token, or by client and user; the other is tenant-scoped and takes a client.
 * createRefreshToken and generate both build a token from an access token, the first with an
 * explicit lifetime. delete also accepts the access token that a refresh token belongs to.
 */
package com.priverix.oauth.api;

import java.util.List;

public interface RefreshTokenStore {

	RefreshToken createRefreshToken(AccessToken accessToken, long ttl);

	void insert(RefreshToken refreshToken);

	void delete(RefreshToken refreshToken);

	void delete(AccessToken accessToken);

	RefreshToken getRefreshToken(String token, String clientId, String clientSecret);

	RefreshToken getRefreshToken(AccessToken accessToken);

	List<RefreshToken> findTokens(String clientId, String username);

	List<RefreshToken> findTokens(String username);

	void update(RefreshToken refreshToken);

	RefreshToken find(String tenant, Client client, String code);

	RefreshToken generate(Client client, AccessToken accessToken);

	void insert(String tenant, RefreshToken refreshToken);

	void delete(String tenant, RefreshToken refreshToken);

	void delete(String tenant, AccessToken accessToken);
}
