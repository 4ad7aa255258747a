/*
 * Implements the token endpoint for three grant types: authorization code, refresh token and
 * username-password. The constructor checks for POST and that the client allows the requested
 * grant type. It then runs the matching check method, which validates credentials and leaves the
 * found authorization token, refresh token or username in fields. execute dispatches on the same
 * grant type to a handler that generates and stores new tokens and writes them as pretty-printed
 * JSON. Because the constructor throws for any other grant type, an instance only exists with one
 * of the three values.
 */
package com.priverix.oauth.web.commands;

import com.priverix.oauth.api.AccessToken;
import com.priverix.oauth.api.AccessTokenStoreFactory;
import com.priverix.oauth.api.AuthorizationToken;
import com.priverix.oauth.api.AuthorizationTokenStoreFactory;
import com.priverix.oauth.api.RefreshToken;
import com.priverix.oauth.api.RefreshTokenStoreFactory;
import com.priverix.oauth.api.Scope;
import com.priverix.oauth.api.User;
import com.priverix.oauth.api.UserStoreFactory;
import com.priverix.oauth.web.OAuthCommandBase;
import com.priverix.oauth.web.OAuthServlet;
import com.priverix.oauth.web.exceptions.OAuthClientException;
import com.priverix.oauth.web.exceptions.OAuthServerException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Accepts: POST,
 * Params grant_type == authorization_code, code, client_secret, redirect_url
 * Params grant_type == refresh_token, refresh_token, client_secret
 * Params grant_type == password, username, password
 * <p>
 * Content-Type: application/json
 * <p>
 * Returns JSON: (+/- access_token, +/- refresh_token, +/- expires_in)
 */
public class OAuthCommandToken extends OAuthCommandBase {
	
	private static final Logger logger = LoggerFactory.getLogger(OAuthCommandToken.class);
	
	/**
	 * Values of the grant_type parameter; the constructor and execute compare against the same
	 * fields, so both pick the same branch.
	 */
	public static String GRANT_TYPE_AUTHORIZATION = "authorization_code";
	public static String GRANT_TYPE_REFRESH = "refresh_token";
	public static String GRANT_TYPE_PASSWORD = "password";

	private String grantType;
	private String username;
	/**
	 * Set by checkRefresh for the refresh grant and read by handleRefresh; authorizationToken
	 * below plays the same role for the authorization code grant.
	 */
	private RefreshToken refreshToken;
	private AuthorizationToken authorizationToken;
	
	public OAuthCommandToken(HttpServletRequest request, HttpServletResponse response) throws OAuthClientException {
		super(request,response);

		if(!request.getMethod().equals("POST")) {
			throw new OAuthClientException("Only POST is supported", HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}
		this.grantType = request.getParameter("grant_type");

		// The client's allowed grant types are checked before the grant type is recognised, so a
		// known type the client does not permit is reported as not allowed rather than invalid.
		if(!client.getAllowedGrantTypes().contains(this.grantType)) {
			throw new OAuthClientException("The client does not allow grant type: " + this.grantType);
		}

		if(GRANT_TYPE_AUTHORIZATION.equals(grantType)) {
			checkAuthorization();
		} else if(GRANT_TYPE_REFRESH.equals(grantType)) {
			checkRefresh();
		} else if(GRANT_TYPE_PASSWORD.equals(grantType)) {
			checkPassword();
		} else {
			throw new OAuthClientException("Invalid grant type: " + this.grantType);
		}
	}

	private void checkPassword() throws OAuthClientException {
		this.username = request.getParameter("username");
		
		if(this.username == null) {
			throw new OAuthClientException("Missing username");
		}

		// Lowercased before lookup, matching how registration stores usernames.
		this.username = this.username.toLowerCase();

		String password = request.getParameter("password");

		if(password == null) {
			throw new OAuthClientException("Missing password");
		}

		User user = UserStoreFactory.getInstance().find(tenant, this.username);
		
		// A missing user and a wrong password give the same Invalid login message.
		if(user == null || !OAuthServlet.verifyPassword(user, password)) {
			throw new OAuthClientException("Invalid login");
		}
		
		// Valid credentials are not enough; the user must also hold the client's application.
		if(!user.hasApplication(client.getApplicationId())) {
			throw new OAuthClientException("User doesn't have the application");
		}
	}

	private void checkRefresh() throws OAuthClientException {
		String refreshTokenString = request.getParameter("refresh_token");

		if(refreshTokenString == null) {
			throw new OAuthClientException("Missing refresh_token");
		}
		
		String secret = request.getParameter("client_secret");

		if(secret == null) {
			throw new OAuthClientException("Missing secret");
		}

		// The secret is checked before the token lookup, so a caller without the secret learns
		// nothing about refresh tokens.
		if(!secretMatches(secret, client.getSecret())) {
			throw new OAuthClientException("Invalid secret");
		}

		refreshToken = RefreshTokenStoreFactory.getInstance().find(tenant, client,refreshTokenString);

		// The same message is used for unknown, expired and no-longer-entitled tokens.
		if(refreshToken == null) {
			throw new OAuthClientException("The provided refresh token is invalid, expired, revoked, or was issued to another client");
		}

		if(refreshToken != null && refreshToken.isExpired()) {
			throw new OAuthClientException("The provided refresh token is invalid, expired, revoked, or was issued to another client");
		}
		
		User user = UserStoreFactory.getInstance().find(tenant, refreshToken.getUsername());

		// Users who were deleted or lost the client's application can no longer refresh, even with
		// an unexpired token.
		if(user == null || !user.hasApplication(client.getApplicationId())) {
			// this check is important. we might have to log the user out from this application.
			
			logger.warn("Unable to find user for refresh token of username {} clientid {}. User has been deleted?", refreshToken.getUsername(), client.getClientId());
			
			throw new OAuthClientException("The provided refresh token is invalid, expired, revoked, or was issued to another client");
		}
	}

	private void checkAuthorization() throws OAuthClientException {
		String code = request.getParameter("code");
		String secret = request.getParameter("client_secret");

		if(code == null) {
			throw new OAuthClientException("Missing code parameter");
		}
		
		if(secret == null) {
			throw new OAuthClientException("Missing secret");
		}

		if(!secretMatches(secret, client.getSecret())) {
			throw new OAuthClientException("Invalid secret");
		}
		
		authorizationToken = AuthorizationTokenStoreFactory.getInstance().find(tenant, client, code);

		if(authorizationToken == null) {
			throw new OAuthClientException("Invalid code");
		}
		
		String redirectURL = request.getParameter("redirect_url");
		
		if(redirectURL == null) {
			throw new OAuthClientException("Missing redirect_url parameter");
		}

		// When the client has a fixed redirect URL, the parameter must equal it; in every case it
		// must also equal the URL stored on the authorization token.
		if(client.getRedirectURL() != null && !client.getRedirectURL().equals(redirectURL)) {
			throw new OAuthClientException("Invalid redirect_url parameter");
		}

		if(!authorizationToken.getRedirectURL().equals(redirectURL)) {
			logger.error("Invalid redirect url: got {} but expected {}", redirectURL, authorizationToken.getRedirectURL());
			throw new OAuthClientException("Invalid redirect_url parameter");
		}

		// Expiry is checked last, so an expired code sent with a wrong redirect_url reports the
		// redirect error.
		if(authorizationToken.isExpired()) {
			logger.warn("Refusing an expired auth code");
			throw new OAuthClientException("Invalid code");
		}
	}

	/**
	 * Returns false if either side is null; otherwise it compares the UTF-8 bytes with
	 * MessageDigest.isEqual, whose time does not depend on the position of the first differing
	 * byte.
	 */
	private static boolean secretMatches(String given, String expected) {
		if(given == null || expected == null) {
			return false;
		}
		return MessageDigest.isEqual(given.getBytes(StandardCharsets.UTF_8), expected.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void execute() throws OAuthServerException {
		try {
			if(GRANT_TYPE_AUTHORIZATION.equals(grantType)) {
				handleAuthorizationCode();
			} else if(GRANT_TYPE_REFRESH.equals(grantType)) {
				handleRefresh();
			} else if(GRANT_TYPE_PASSWORD.equals(grantType)) {
				handlePassword();
			}
		} catch (IOException e) {
			// IOExceptions from writing the JSON are wrapped with no redirect handler.
			throw new OAuthServerException(e, null);
		}
	}

	private void handlePassword() throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode rootNode = mapper.createObjectNode();

		response.setContentType("application/json");

		// Password grants get the client's required scopes, and unlike the other grants the
		// response carries no scope array.
		AccessToken accessToken = AccessTokenStoreFactory.getInstance().generate(client, username, new HashSet<>(client.getRequiredScopes()));
		AccessTokenStoreFactory.getInstance().insert(tenant, accessToken);
		RefreshToken refreshToken = RefreshTokenStoreFactory.getInstance().generate(client, accessToken);
		RefreshTokenStoreFactory.getInstance().insert(tenant, refreshToken);

		rootNode.put("access_token", accessToken.getCode());
		rootNode.put("token_type", "bearer");
		// expires_in is the TTL divided by 1000 using integer division, so 3600000 becomes 3600
		// and 1500 becomes 1.
		rootNode.put("expires_in", client.getAccessTokenTTL()/1000L);
		rootNode.put("refresh_token", refreshToken.getCode());

		mapper.writerWithDefaultPrettyPrinter().writeValue(response.getWriter(), rootNode);
	}

	private void handleRefresh() throws IOException {
		// The new access token is derived from the old refresh token, and the new refresh token
		// from the new access token.
		AccessToken newAccessToken = AccessTokenStoreFactory.getInstance().generate(client, this.refreshToken);
		RefreshToken newRefreshToken = RefreshTokenStoreFactory.getInstance().generate(client, newAccessToken);

		ObjectMapper mapper = new ObjectMapper();
		ObjectNode rootNode = mapper.createObjectNode();

		response.setContentType("application/json");

		ArrayNode node = mapper.createArrayNode();

		for (Scope scope : newAccessToken.getScopes()) {
			node.add(scope.getId());
		}
		
		rootNode.put("access_token", newAccessToken.getCode());
		rootNode.put("token_type", "bearer");
		rootNode.put("expires_in", client.getAccessTokenTTL()/1000L);
		rootNode.put("refresh_token", newRefreshToken.getCode());
		rootNode.set("scope", node);

		// New tokens are stored before the old ones are deleted. The old access token is removed
		// by the code kept on the refresh token, so each refresh replaces both tokens.
		AccessTokenStoreFactory.getInstance().insert(tenant, newAccessToken);
		RefreshTokenStoreFactory.getInstance().insert(tenant, newRefreshToken);

		// delete old token
		AccessTokenStoreFactory.getInstance().delete(tenant,refreshToken.getAccessTokenCode());
		RefreshTokenStoreFactory.getInstance().delete(tenant,refreshToken);

		// The body is written only after the store calls, so a store call that throws stops before
		// any JSON is written.
		mapper.writerWithDefaultPrettyPrinter().writeValue(response.getWriter(), rootNode);
	}

	private void handleAuthorizationCode() throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode rootNode = mapper.createObjectNode();

		response.setContentType("application/json");

		// The access token is generated from the authorization token; the scope array lists the id
		// of each scope it ends up with.
		AccessToken accessToken = AccessTokenStoreFactory.getInstance().generate(client, authorizationToken);
		RefreshToken refreshToken = RefreshTokenStoreFactory.getInstance().generate(client, accessToken);
		
		ArrayNode node = mapper.createArrayNode();

		for (Scope scope : accessToken.getScopes()) {
			node.add(scope.getId());
		}
		
		rootNode.put("access_token", accessToken.getCode());
		rootNode.put("token_type", "bearer");
		rootNode.put("expires_in", client.getAccessTokenTTL()/1000L);
		rootNode.put("refresh_token", refreshToken.getCode());
		rootNode.set("scope", node);

		AccessTokenStoreFactory.getInstance().insert(tenant, accessToken);
		RefreshTokenStoreFactory.getInstance().insert(tenant, refreshToken);
		// Deleting the authorization token after storing the new pair consumes the code in this
		// exchange.
		AuthorizationTokenStoreFactory.getInstance().delete(tenant, authorizationToken);

		mapper.writerWithDefaultPrettyPrinter().writeValue(response.getWriter(), rootNode);
	}
}
