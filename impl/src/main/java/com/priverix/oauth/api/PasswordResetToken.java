/*
 * Code tied to one username that allows a password reset until it expires.
 */
package com.priverix.oauth.api;

public interface PasswordResetToken {

	String getCode();

	String getUsername();

	boolean isExpired();
}
