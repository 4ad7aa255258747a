/*
 * Code tied to one username that activates that account until it expires.
 */
package com.priverix.oauth.api;

public interface ActivationToken {

	String getCode();

	String getUsername();

	boolean isExpired();
}
