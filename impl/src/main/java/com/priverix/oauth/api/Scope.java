/*
 * A permission that a client can request, with an id and a description.
 */
package com.priverix.oauth.api;

public interface Scope {

	String getId();

	String getDescription();
}
