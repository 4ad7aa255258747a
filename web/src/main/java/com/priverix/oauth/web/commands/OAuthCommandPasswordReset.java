/*
 * Completes a password reset. The constructor requires POST with token, password and
 * password-repeat. execute checks the new password, redeems the reset token and stores a fresh
 * hash for the token's user. Each failure becomes an OAuthServerException whose handler sends the
 * user back to the reset page with a specific error code.
 */
package com.priverix.oauth.web.commands;

import com.priverix.oauth.api.PasswordResetToken;
import com.priverix.oauth.api.PasswordResetTokenStoreFactory;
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
 * Accepts: POST, parameters: token, password, password-repeat
 */
public class OAuthCommandPasswordReset extends OAuthCommandBaseWeb {
	
	private String token;
	private String password;
	private String passwordRepeat;

	public OAuthCommandPasswordReset(HttpServletRequest request, HttpServletResponse response) throws OAuthClientException {
		super(request,response);

		if(!request.getMethod().equals("POST")) {
			throw new OAuthClientException("Only POST is supported", HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}
		
		this.token = request.getParameter("token");

		if(this.token == null){
			throw new OAuthClientException("Missing token");
		}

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
		// Password rules are checked before the store is consulted, so an invalid or mismatched
		// password never consumes the token.
		if(!isValidPassword(password)) {
			throw new OAuthServerException(null, (uuid) -> sendToPasswordReset(OAuthError.PASSWORD_INVALID, uuid));
		}

		if(!this.password.equals(this.passwordRepeat)) {
			throw new OAuthServerException(null, (uuid) -> sendToPasswordReset(OAuthError.PASSWORD_DONT_MATCH, uuid));
		}

		try {
			PasswordResetToken passwordResetToken = PasswordResetTokenStoreFactory.getInstance().find(tenant, client, token);

			if(passwordResetToken == null || passwordResetToken.isExpired()) {
				// A missing token and an expired one both report TOKEN_EXPIRED.
				throw new OAuthServerException(new Exception("Expired password reset token: " + token), (uuid) -> sendToPasswordReset(OAuthError.TOKEN_EXPIRED, uuid));
			}

			// The token is deleted before the password is updated, so a failure in the update
			// still leaves the token used up.
			PasswordResetTokenStoreFactory.getInstance().delete(tenant, passwordResetToken);

			User user = UserStoreFactory.getInstance().find(tenant, passwordResetToken.getUsername());

			// The user is found by the username stored on the token, not by any request parameter.
			UserStoreFactory.getInstance().updatePassword(tenant, user, OAuthServlet.hashPassword(password));

			sendToPasswordResetConfirm();
		} catch (Throwable e) {
			// OAuthServerExceptions thrown inside the try, such as the expired-token one, pass
			// through unchanged so their specific error is kept; anything else maps to GENERIC.
			if(e instanceof OAuthServerException) {
				throw (OAuthServerException) e;
			} else {
				throw new OAuthServerException(e, (uuid) -> sendToPasswordReset(OAuthError.GENERIC, uuid));
			}
		}
	}
}
