/*
 * An authorization code granted to a user for a client, with its scopes and a redirect URL.
 */
package com.priverix.oauth.api;

import java.util.Set;

public interface AuthorizationToken {

	String getCode();

	String getClientId();

	String getUsername();

	Set<Scope> getScopes();

	String getRedirectURL();

	boolean isExpired();
}
