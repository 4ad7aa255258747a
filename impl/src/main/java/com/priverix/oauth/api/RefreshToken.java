/*
 * A refresh token that keeps the code of the access token it was issued with.
 */
package com.priverix.oauth.api;

import java.util.Set;

public interface RefreshToken {

	String getCode();

	String getAccessTokenCode();

	String getClientId();

	String getUsername();

	Set<Scope> getScopes();

	boolean isExpired();
}
