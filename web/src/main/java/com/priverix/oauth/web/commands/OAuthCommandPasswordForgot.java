/*
 * Starts a password reset for a POSTed username. When the lowercased name matches a stored user,
 * it creates and stores a reset token and sends a link carrying that token through the side
 * channel. The same confirmation page is shown whether or not the user exists, so the response
 * does not reveal which usernames are registered.
 */
package com.priverix.oauth.web.commands;

import com.priverix.oauth.api.PasswordResetToken;
import com.priverix.oauth.api.PasswordResetTokenStoreFactory;
import com.priverix.oauth.api.SideChannelFactory;
import com.priverix.oauth.api.User;
import com.priverix.oauth.api.UserStoreFactory;
import com.priverix.oauth.web.OAuthCommandBaseWeb;
import com.priverix.oauth.web.OAuthError;
import com.priverix.oauth.web.exceptions.OAuthClientException;
import com.priverix.oauth.web.exceptions.OAuthServerException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Accepts: POST, parameter: username
 */
public class OAuthCommandPasswordForgot extends OAuthCommandBaseWeb {
	
	private String username;

	public OAuthCommandPasswordForgot(HttpServletRequest request, HttpServletResponse response) throws OAuthClientException {
		super(request,response);

		if(!request.getMethod().equals("POST")) {
			throw new OAuthClientException("Only POST is supported", HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}
		
		this.username = request.getParameter("username");
		
		if(this.username == null) {
			throw new OAuthClientException("Missing username");
		}
		
		// Lowercased so the lookup matches usernames, which registration also lowercases before
		// storing.
		this.username = this.username.toLowerCase();
	}

    @Override
    public void execute() throws OAuthServerException {
		try {
			// users are allowed to forget their password, even when they have not been regisered before
			
			User user = UserStoreFactory.getInstance().find(tenant, this.username);
	
			if(user != null) {

				PasswordResetToken passwordResetToken = PasswordResetTokenStoreFactory.getInstance().generate(client, username);
				PasswordResetTokenStoreFactory.getInstance().insert(tenant, passwordResetToken);

				// The link keeps the incoming query string and appends the token, e.g. a query
				// string x=1 gives /auth/password-reset.html?x=1&token= followed by the token
				// code.
				String passwordResetLink = createAbsolute("/auth/password-reset.html?" + request.getQueryString() + "&token=" + passwordResetToken.getCode());

				SideChannelFactory.getInstance().secureTransferPasswordResetLink(client, username, passwordResetLink);
			}

			sendToPasswordForgotSent();
		} catch (Throwable e) {
			// Any failure, including one in the side channel, is wrapped with a handler that
			// returns the user to the forgot page with a generic error.
			throw new OAuthServerException(e, (uuid) -> sendToPasswordForgot(OAuthError.GENERIC, uuid));
		}
	}
}
