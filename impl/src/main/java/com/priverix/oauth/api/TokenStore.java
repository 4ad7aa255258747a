/*
 * Stores access tokens by code. The createAccessToken overloads build a token from an
 * authorization code, from a refresh token, or from an explicit client, user and scopes, each with
 * a token type and an absolute expiry timestamp. Tokens can also be listed per user, with or
 * without a client.
 */
package com.priverix.oauth.api;

import java.util.List;
import java.util.Set;

public interface TokenStore {

	AccessToken createAccessToken(AuthorizationToken authorizationCode, String type, long expireTimestamp);

	AccessToken createAccessToken(RefreshToken refreshToken, String type, long expireTimestamp);

	AccessToken createAccessToken(String clientId, String username, Set<Scope> scopes, String type, long expireTimestamp);

	AccessToken getToken(String token);

	void delete(String token);

	void insert(AccessToken accessToken);

	List<AccessToken> getTokens(String clientId, String username);

	List<AccessToken> getTokens(String username);

	void update(AccessToken accessToken);

	void refresh(String code);
}
