package com.priverix.oauth.api;

/**
 * Delivers messages to a user outside the browser, such as by e-mail or SMS.
 */
public interface SideChannel {

	void secureTransferActivationLink(Client client, String address, String activationLink);

	void secureTransferPasswordResetLink(Client client, String username, String passwordResetLink);

	void secureInformRegistrationAttempt(Client client, String username);
}
