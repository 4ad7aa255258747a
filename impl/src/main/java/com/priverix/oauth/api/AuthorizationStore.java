/*
 * Stores authorization codes. getCode looks a code up together with the client id and secret, and
 * createAuthorizationCode builds one with an absolute expiry timestamp.
 */
package com.priverix.oauth.api;

import java.util.Set;

public interface AuthorizationStore {

	void insert(AuthorizationToken authorizationCode);

	AuthorizationToken getCode(String token, String clientId, String secret);

	void delete(AuthorizationToken authorizationCode);

	AuthorizationToken createAuthorizationCode(Client client, String username, Set<Scope> scopes, String redirectURI, long expireTimestamp);
}
