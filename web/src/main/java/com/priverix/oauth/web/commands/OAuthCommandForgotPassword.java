/*
 * Handles a forgotten-password request by resetting the account named in the username parameter
 * for the client of the current session template. Success forwards to the password-sent page,
 * while a reset failure records an error and returns to the forgotten-password page. With no
 * template, nothing is reset and the session-expired page is shown.
 */
package com.priverix.oauth.web.commands;

import com.priverix.oauth.api.exception.PasswordResetException;
import com.priverix.oauth.web.OAuthCommandBase;
import com.priverix.oauth.web.OAuthSession;
import com.priverix.oauth.web.exceptions.OAuthClientException;

import java.io.IOException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public class OAuthCommandForgotPassword extends OAuthCommandBase implements OAuthCommand {

	public OAuthCommandForgotPassword(HttpServletRequest request,HttpServletResponse response) throws OAuthClientException {
		super(request,response);
	}

	@Override
	public void execute() throws IOException, ServletException {
		OAuthSession template = getTemplate();
		if (template == null) {
			sendToSessionExpired();
		} else {
			try {
				getPasswordResetter().reset(
						getRequest().getParameter("username"),
						template.getClient());
				sendToPasswordSend(template);
			} catch (PasswordResetException e) {
				// Fallback text, replaced by the exception's own message whenever it has one.
				String message = "Server fout, probeer het later nog eens";
				if (e.getMessage() != null) {
					message = e.getMessage();
				}
				setError(null, message);
				sendToPasswordForgotten(template);
			}
		}
	}

}
