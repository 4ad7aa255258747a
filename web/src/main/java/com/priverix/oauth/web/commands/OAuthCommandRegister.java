/*
 * Registers or re-registers a username for a public client and sends an activation link through
 * the side channel. The constructor demands POST and the three form fields, and it lowercases the
 * username. execute rejects private clients, bad usernames, and bad or mismatched passwords. It
 * then either creates the user or replaces the password of a user who is not yet activated. For an
 * already activated user no account data changes: the owner is told of the attempt and the same
 * confirmation page is shown as on success.
 */
package com.priverix.oauth.web.commands;

import com.priverix.oauth.api.ActivationToken;
import com.priverix.oauth.api.ActivationTokenStoreFactory;
import com.priverix.oauth.api.SideChannelFactory;
import com.priverix.oauth.api.User;
import com.priverix.oauth.api.UserStoreFactory;
import com.priverix.oauth.web.OAuthCommandBaseWeb;
import com.priverix.oauth.web.OAuthError;
import com.priverix.oauth.web.OAuthServlet;
import com.priverix.oauth.web.exceptions.OAuthClientException;
import com.priverix.oauth.web.exceptions.OAuthServerException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Accepts: POST, parameters: username, password, password-repeat
 * <p>
 * Private clients are sent back to the login page.
 */
public class OAuthCommandRegister extends OAuthCommandBaseWeb {
	private String password;
	private String passwordRepeat;

	public OAuthCommandRegister(HttpServletRequest request, HttpServletResponse response) throws OAuthClientException {
		super(request,response);

		if(!request.getMethod().equals("POST")) {
			throw new OAuthClientException("Only POST is supported", HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}
		
		this.username = request.getParameter("username");
		
		if(this.username == null) {
			throw new OAuthClientException("Missing username");
		}
		
		this.username = this.username.toLowerCase();

		this.password = request.getParameter("password");
		
		if(this.password == null) {
			throw new OAuthClientException("Missing password");
		}

		this.passwordRepeat = request.getParameter("password-repeat");

		if(this.passwordRepeat == null) {
			throw new OAuthClientException("Missing password-repeat");
		}
	}

    @Override
    public void execute() throws OAuthServerException {
		if(client.isPrivate()) {
			throw new OAuthServerException(null, (uuid) -> sendToLogin(OAuthError.GENERIC, null));
		}

		// Validation runs in a fixed order: client type, then username, then password, then the
		// repeat. The first failure decides which error page is shown.
		if(!isValidUsername(this.username)) {
			throw new OAuthServerException(null, (uuid) -> sendToRegister(OAuthError.USERNAME_INVALID, null));
		}
		
		if(!isValidPassword(this.password)) {
			throw new OAuthServerException(null, (uuid) -> sendToRegister(OAuthError.PASSWORD_INVALID, null));
		}

		if(!this.password.equals(this.passwordRepeat)) {
			throw new OAuthServerException(null, (uuid) -> sendToRegister(OAuthError.PASSWORD_DONT_MATCH, null));
		}

		try {
			// Hashed before the lookup, so the same hash serves both the password update and the
			// new-user branch.
			String hashedPassword = OAuthServlet.hashPassword(this.password);

			User user = UserStoreFactory.getInstance().find(tenant, this.username);

			// if user exists and is activated already
			// ignore action and return positive response to prevent a side-channel attack
			
			if(user != null) {
				if(user.isActivated()) {
					// The owner is informed instead of receiving an activation link, and the
					// response is identical to a fresh registration.
					SideChannelFactory.getInstance().secureInformRegistrationAttempt(client, this.username);
					sendToRegisterConfirmed();
					return;
				} else {
					// we're overwriting the password of the registration
					// if a user is registration attempt fails (always 200), this could result in a DoS situation where real users lose their registration
					
					ActivationToken activationToken = ActivationTokenStoreFactory.getInstance().findByUsername(tenant, client, this.username);
					
					// Any earlier activation token found for this client and username is removed
					// before a new one is generated below.
					if(activationToken != null) {
						ActivationTokenStoreFactory.getInstance().delete(tenant, activationToken);
					}
	
					UserStoreFactory.getInstance().updatePassword(tenant, user, hashedPassword);
				}
			} else {
				// let's register this user
				UserStoreFactory.getInstance().register(tenant, this.username, hashedPassword, client);
			}

			// generate a code that matches this password that we can use to allow activation
			ActivationToken activationToken = ActivationTokenStoreFactory.getInstance().generate(client, this.username);
			ActivationTokenStoreFactory.getInstance().insert(tenant, activationToken);

			// The activation link reuses the incoming query string and appends the new token code
			// as the token parameter.
			String activationLink = createAbsolute("/oauth/activate?" + request.getQueryString() + "&token=" + activationToken.getCode());
			
			SideChannelFactory.getInstance().secureTransferActivationLink(client, this.username, activationLink);

			sendToRegisterConfirmed();
		} catch (Throwable e) {
			// OAuthServerExceptions raised inside the try are rethrown as they are; other failures
			// send the user back to registration with GENERIC.
			if(e instanceof OAuthServerException) {
				throw (OAuthServerException) e;
			} else {
				throw new OAuthServerException(e, (uuid) -> sendToRegister(OAuthError.GENERIC, uuid));
			}
		}
	}
}
