/*
 * Read-only view of an issued access token: its code, owner, client, scopes, expiry and type.
 */
package com.priverix.oauth.api;

import java.util.Set;

public interface AccessToken {

	String getCode();

	String getClientId();

	String getUsername();

	Set<Scope> getScopes();

	boolean isExpired();

	String getTokenType();
}
