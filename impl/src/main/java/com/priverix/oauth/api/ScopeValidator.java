/*
 * Checks whether a scope id is valid and gives the description of that scope.
 */
package com.priverix.oauth.api;

public interface ScopeValidator {

	String getScopeDescription(String id);

	boolean isValidScope(String id);
}
