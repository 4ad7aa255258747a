package com.priverix.oauth.impl;

import com.priverix.oauth.api.ActivationToken;
import com.priverix.oauth.api.PasswordResetToken;

/**
 * A token sent to a user to activate the account or to reset its password.
 */
public class SimpleUserToken extends SimpleToken implements ActivationToken, PasswordResetToken {

	public SimpleUserToken(String clientId, String username, long expireTimestamp) {
		super(clientId, null, username, expireTimestamp);
	}
}
