package com.priverix.oauth.api;

import java.util.Set;

/**
 * Records, and checks, whether a user has accepted a set of scopes for a client.
 */
public interface ScopeAcceptanceStore {

	boolean hasAcceptedScopesFor(String username, Client client, Set<Scope> scopes);

	void setAcceptedScopesFor(String username, Client client, Set<Scope> scopes);
}
