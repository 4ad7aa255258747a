/*
 * Starts a password reset for a user, and later sets the new password; either step fails with
 * PasswordResetException.
 */
package com.priverix.oauth.api;

import com.priverix.oauth.api.exception.PasswordResetException;

public interface PasswordResetter {

	void reset(String username, Client client) throws PasswordResetException;

	void update(String activationId, String password, Client client) throws PasswordResetException;
}
