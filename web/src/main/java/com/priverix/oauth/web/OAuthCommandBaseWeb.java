package com.priverix.oauth.web;

import com.priverix.oauth.api.AuthorizationStore;
import com.priverix.oauth.api.AuthorizationStoreFactory;
import com.priverix.oauth.api.AuthorizationToken;
import com.priverix.oauth.api.Scope;
import com.priverix.oauth.api.ScopeAcceptanceStoreFactory;
import com.priverix.oauth.web.exceptions.OAuthClientException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * The browser steps: redirects to the /auth pages and the end of a sign-in with an authorization
 * code at the redirect URL.
 */
public abstract class OAuthCommandBaseWeb extends OAuthCommandBase {

	/**
	 * Lifetime of an authorization code in milliseconds.
	 */
	private static final long AUTHORIZATION_CODE_TTL = 10 * 60 * 1000L;

	private static final int MINIMUM_PASSWORD_LENGTH = 8;

	public OAuthCommandBaseWeb(HttpServletRequest request, HttpServletResponse response) throws OAuthClientException {
		super(request, response);
	}

	private void send(String page, OAuthError error, String uuid) throws IOException {
		sendTo(page, error == null ? null : error.name(), uuid);
	}

	protected void sendToLogin(OAuthError error, String uuid) throws IOException {
		send("login", error, uuid);
	}

	protected void sendToRegister(OAuthError error, String uuid) throws IOException {
		send("register", error, uuid);
	}

	protected void sendToRegisterConfirmed() throws IOException {
		send("register-confirmed", null, null);
	}

	protected void sendToActivateSuccess() throws IOException {
		send("activate-success", null, null);
	}

	protected void sendToActivateFailure(OAuthError error, String uuid) throws IOException {
		send("activate-failure", error, uuid);
	}

	protected void sendToPasswordForgot(OAuthError error, String uuid) throws IOException {
		send("password-forgot", error, uuid);
	}

	protected void sendToPasswordForgotSent() throws IOException {
		send("password-forgot-sent", null, null);
	}

	protected void sendToPasswordReset(OAuthError error, String uuid) throws IOException {
		send("password-reset", error, uuid);
	}

	protected void sendToPasswordResetConfirm() throws IOException {
		send("password-reset-confirm", null, null);
	}

	protected void sendToOtp() throws IOException {
		send("otp", null, null);
	}

	/**
	 * Keeps the signed-in username in the session, for the add-application page to use.
	 */
	protected void sendToAddApplication(String username, OAuthError error, String uuid) throws IOException {
		keepInSession(username);
		send("add-application", error, uuid);
	}

	private void keepInSession(String username) {
		request.getSession().setAttribute(SESSION_ATTRIBUTE, new OAuthSession(client, username));
	}

	/**
	 * Asks the signed-in user to accept the requested optional scopes, unless none is requested
	 * or they were accepted before.
	 */
	protected void processLogin(String username) throws IOException {
		keepInSession(username);
		if (scopes.isEmpty() || ScopeAcceptanceStoreFactory.getInstance().hasAcceptedScopesFor(username, client, scopes)) {
			completeLogin(username);
		} else {
			send("accept-scope", null, null);
		}
	}

	/**
	 * Sends the user to the redirect URL with an authorization code for the scopes and the
	 * client's required scopes.
	 */
	protected void completeLogin(String username) throws IOException {
		if (username == null) {
			sendToSessionExpired();
			return;
		}
		Set<Scope> granted = new HashSet<>(scopes);
		granted.addAll(client.getRequiredScopes());
		AuthorizationStore store = AuthorizationStoreFactory.getInstance();
		AuthorizationToken code = store.createAuthorizationCode(client, username, granted, redirectURL,
				System.currentTimeMillis() + AUTHORIZATION_CODE_TTL);
		store.insert(code);
		ScopeAcceptanceStoreFactory.getInstance().setAcceptedScopesFor(username, client, scopes);
		response.sendRedirect(redirectURL + (redirectURL.contains("?") ? "&" : "?") + "code=" + code.getCode());
	}

	/**
	 * @return the path on the scheme, host and port that this request came in on
	 */
	protected String createAbsolute(String path) {
		String url = request.getRequestURL().toString();
		return url.substring(0, url.length() - request.getRequestURI().length()) + path;
	}

	protected boolean isValidUsername(String username) {
		return username.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	protected boolean isValidPassword(String password) {
		return password.length() >= MINIMUM_PASSWORD_LENGTH;
	}
}
