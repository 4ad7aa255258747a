/*
 * The client id, and the prefix that every redirect URL of that client must start with.
 */
package com.priverix.oauth.api;

public interface ClientRegistration {

	String getClientId();

	String getRedirectUriPrefix();
}
