/*
 * Builds the shared state of one OAuth web command from an HTTP request, and offers redirects to
 * the sign-in pages. The constructor resolves the client through the ClientStore, parses the scope
 * parameter through the ScopeStore, and settles and checks the redirect URL. It takes the username
 * from the session's OAuthSession only when that session belongs to the same client. Client and
 * scope problems throw OAuthClientException, and a bad redirect URL throws
 * OAuthInvalidRedirectURIException, all before a subclass's execute runs.
 */
package com.priverix.oauth.web;

import com.priverix.oauth.api.Client;
import com.priverix.oauth.api.ClientStoreFactory;
import com.priverix.oauth.api.PasswordResetter;
import com.priverix.oauth.api.PasswordResetterFactory;
import com.priverix.oauth.api.Scope;
import com.priverix.oauth.api.ScopeStoreFactory;
import com.priverix.oauth.web.exceptions.OAuthClientException;
import com.priverix.oauth.web.exceptions.OAuthInvalidRedirectURIException;
import com.priverix.oauth.web.exceptions.OAuthServerException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * The request's client (client_id), its tenant, the requested optional scopes (scope), the
 * redirect URL (redirect_url, else the client's) and the username kept in the session.
 */
public abstract class OAuthCommandBase {

	/**
	 * The key under which the HttpSession holds the OAuthSession. Whatever stores the sign-in
	 * state must use this same key for getTemplate to find it.
	 */
	protected static final String SESSION_ATTRIBUTE = OAuthSession.class.getName();

	protected final HttpServletRequest request;
	protected final HttpServletResponse response;
	protected final Client client;
	protected final String tenant;
	/**
	 * Holds only the optional scopes that the request names. Scopes the client requires are left
	 * out, and an empty set means none were asked for.
	 */
	protected Set<Scope> scopes = new HashSet<>();
	protected String redirectURL;
	/**
	 * Stays null unless the session's OAuthSession was made for this same client_id.
	 */
	protected String username;
	/**
	 * Private, and read only by sendToPasswordForgotten.
	 */
	private String error;

	public OAuthCommandBase(HttpServletRequest request, HttpServletResponse response) throws OAuthClientException {
		this.request = request;
		this.response = response;
		String clientId = request.getParameter("client_id");
		// A missing client_id is rejected before any store is asked.
		if (clientId == null) {
			throw new OAuthClientException("Missing client_id");
		}
		client = ClientStoreFactory.getInstance().getClient(clientId);
		if (client == null) {
			throw new OAuthClientException("Unknown client_id: " + clientId);
		}
		tenant = client.getTenant();
		String scope = request.getParameter("scope");
		if (scope != null && !scope.isBlank()) {
			// Trimming first keeps a leading space from giving an empty id. For example, "read,
			// write" splits on the run ", " into read and write.
			for (String id : scope.trim().split("[ ,]+")) {
				Scope found = ScopeStoreFactory.getInstance().getScope(id);
				if (found == null) {
					throw new OAuthClientException("Unknown scope: " + id);
				}
				// A required scope named in the request is dropped here, not rejected. An unknown
				// id, however, has already thrown.
				if (!client.getRequiredScopes().contains(found)) {
					scopes.add(found);
				}
			}
		}
		redirectURL = request.getParameter("redirect_url");
		// Without redirect_url the client's fixed URL is used, which may be null.
		if (redirectURL == null) {
			redirectURL = client.getRedirectURL();
		}
		// A null URL passes unchecked. Otherwise the client must have a prefix and the URL must
		// start with it; for example, the prefix /app/ accepts /app/cb but not /other/cb.
		if (redirectURL != null && (client.getRedirectUriPrefix() == null || !redirectURL.startsWith(client.getRedirectUriPrefix()))) {
			throw new OAuthInvalidRedirectURIException("Invalid redirect_url: " + redirectURL);
		}
		OAuthSession session = getTemplate();
		// Taking the username only from a session built for this client keeps a sign-in with one
		// client from carrying over to another.
		if (session != null && session.getClient().getClientId().equals(clientId)) {
			username = session.getUsername();
		}
	}

	public abstract void execute() throws OAuthServerException, IOException, ServletException;

	public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * @return the sign-in state of this session, or null when the session holds none
	 */
	protected OAuthSession getTemplate() {
		// getSession(false) reads the state without creating a session.
		HttpSession session = request.getSession(false);
		return session == null ? null : (OAuthSession) session.getAttribute(SESSION_ATTRIBUTE);
	}

	protected PasswordResetter getPasswordResetter() {
		return PasswordResetterFactory.getInstance();
	}

	protected void setError(OAuthError error, String message) {
		// The enum's name wins, and message is used only when error is null.
		this.error = error != null ? error.name() : message;
	}

	protected void sendToSessionExpired() throws IOException {
		sendTo("login", OAuthError.SESSION_EXPIRED.name(), null);
	}

	protected void sendToPasswordSend(OAuthSession template) throws IOException {
		sendTo("password-forgot-sent", null, null);
	}

	protected void sendToPasswordForgotten(OAuthSession template) throws IOException {
		sendTo("password-forgot", error, null);
	}

	/**
	 * Redirects to the page /auth/{page}.html with this request's query string, less an earlier
	 * error and uuid, and with the given error and uuid where not null.
	 */
	protected void sendTo(String page, String error, String uuid) throws IOException {
		// Example: with the query client_id=a&error=X&uuid=1, page login, error SESSION_EXPIRED
		// and uuid null, the result is /auth/login.html?client_id=a&error=SESSION_EXPIRED& with a
		// trailing ampersand.
		StringBuilder url = new StringBuilder("/auth/").append(page).append(".html?");
		String query = request.getQueryString();
		if (query != null) {
			for (String parameter : query.split("&")) {
				// Dropping the earlier error and uuid leaves the page one value of each after
				// repeated redirects. The kept parameters pass through in their raw, already
				// encoded form.
				if (!parameter.startsWith("error=") && !parameter.startsWith("uuid=")) {
					url.append(parameter).append('&');
				}
			}
		}
		if (error != null) {
			// Only the new error is URL-encoded, as UTF-8.
			url.append("error=").append(URLEncoder.encode(error, StandardCharsets.UTF_8)).append('&');
		}
		if (uuid != null) {
			url.append("uuid=").append(uuid);
		}
		response.sendRedirect(url.toString());
	}
}
