package com.priverix.oauth.api;

import java.util.Collection;
import java.util.Set;

/**
 * A registered OAuth client, read by the web commands.
 */
public interface Client extends ClientRegistration {

	String getDescription();

	String getTenant();

	boolean isPrivate();

	String getApplicationId();

	Set<Scope> getRequiredScopes();

	Collection<String> getAllowedGrantTypes();

	/**
	 * @return the lifetime of an access token in milliseconds
	 */
	long getAccessTokenTTL();

	/**
	 * @return the fixed redirect URL, or null when any URL under the redirect URI prefix is allowed
	 */
	String getRedirectURL();

	String getSecret();
}
