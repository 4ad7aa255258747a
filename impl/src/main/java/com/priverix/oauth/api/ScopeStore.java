/*
 * Resolves a scope id to its Scope; OAuthCommandBase rejects a null result.
 */
package com.priverix.oauth.api;

public interface ScopeStore {

	Scope getScope(String scopeId);
}
