/*
 * Resolves a client id to its Client; OAuthCommandBase treats a null result as an unknown client.
 */
package com.priverix.oauth.api;

public interface ClientStore {

	Client getClient(String clientId);
}
