/*
 * A user within a tenant, holding named attributes of any type that can be set and unset.
 */
package com.priverix.oauth.api;

public interface OAuthUser {

	String getUsername();

	String getTenant();

	void setAttribute(String key, Object value);

	void unsetAttribute(String key);
}
