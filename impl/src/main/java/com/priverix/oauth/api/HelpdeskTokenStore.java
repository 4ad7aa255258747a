package com.priverix.oauth.api;

public interface HelpdeskTokenStore {

	/**
	 * @return the token that opens the account of the given username, or null
	 */
	HelpdeskToken find(String tenant, Client client, String username);

	void delete(String tenant, HelpdeskToken token);
}
