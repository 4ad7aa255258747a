/*
 * Handles a GET that proves possession of an activation code for a given user id and side-channel
 * address, and answers by redirecting to the client with a fresh access and refresh token in the
 * query string. The constructor does all the validation and keeps the matched activation token in
 * a field. execute then consumes that token, stores the new address and issues the tokens. Every
 * validation failure is thrown as an OAuthClientException from the constructor, before execute can
 * run.
 */
package com.priverix.oauth.web.commands;

import com.priverix.oauth.api.AccessToken;
import com.priverix.oauth.api.AccessTokenStoreFactory;
import com.priverix.oauth.api.ActivationToken;
import com.priverix.oauth.api.ActivationTokenStoreFactory;
import com.priverix.oauth.api.RefreshToken;
import com.priverix.oauth.api.RefreshTokenStoreFactory;
import com.priverix.oauth.api.User;
import com.priverix.oauth.api.UserStoreFactory;
import com.priverix.oauth.web.OAuthCommandBaseWeb;
import com.priverix.oauth.web.exceptions.OAuthClientException;
import com.priverix.oauth.web.exceptions.OAuthServerException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashSet;

/**
 * Accepts: GET, parameters: id, address, code
 * <p>
 * Redirects to: redirect_url?access_token=x&refresh_token=x&expires_in=x
 */
public class OAuthCommandOneTimePasswordActivate extends OAuthCommandBaseWeb {
	
	/**
	 * User id taken from the request; it must equal the username recorded on the activation token.
	 */
	private String id;
	private String sideChannelAddress;
	private ActivationToken activationToken;

	public OAuthCommandOneTimePasswordActivate(HttpServletRequest request, HttpServletResponse response) throws OAuthClientException {
		super(request,response);

		if(!request.getMethod().equals("GET")) {
			throw new OAuthClientException("Only GET is supported", HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}
		
		this.id = request.getParameter("id");
		
		if(this.id == null) {
			throw new OAuthClientException("Missing id");
		}

		this.sideChannelAddress = request.getParameter("address");

		if(this.sideChannelAddress == null) {
			throw new OAuthClientException("Missing address");
		}
		
		String code = request.getParameter("code");

		if(code == null) {
			throw new OAuthClientException("Missing code");
		}

		// The code is looked up per tenant and client; a missing token, an expired one or one
		// issued to another username all give the same Unauthorized message, so the caller cannot
		// tell which check failed.
		activationToken = ActivationTokenStoreFactory.getInstance().find(tenant, client, code);

		if(activationToken == null || activationToken.isExpired() || !activationToken.getUsername().equals(this.id)) {
			throw new OAuthClientException("Unauthorized");
		}
	}

    @Override
    public void execute() throws OAuthServerException {
		try {
			User user = UserStoreFactory.getInstance().find(tenant, this.id);
			
			// activated or not, the user gets the activation;
			// an activated user could be on a new device.
			
			if(user != null) {
				ActivationTokenStoreFactory.getInstance().delete(tenant, activationToken);
				UserStoreFactory.getInstance().updateSideChannelAddress(tenant, user, this.sideChannelAddress);
				UserStoreFactory.getInstance().activate(tenant, activationToken);
				
				// Scopes are the client's required scopes, copied into a new HashSet.
				AccessToken accessToken = AccessTokenStoreFactory.getInstance().generate(client, this.id, new HashSet<>(client.getRequiredScopes()));
				AccessTokenStoreFactory.getInstance().insert(tenant, accessToken);

				RefreshToken refreshToken = RefreshTokenStoreFactory.getInstance().generate(client, accessToken);
				RefreshTokenStoreFactory.getInstance().insert(tenant, refreshToken);
				
				// expires_in is the client TTL divided by 1000 with integer division, so a TTL of
				// 3600000 gives 3600.
				String redirect = String.format("%s?access_token=%s&refresh_token=%s&expires_in=%s", this.redirectURL, accessToken.getCode(), refreshToken.getCode(), client.getAccessTokenTTL()/1000L);

				response.sendRedirect(redirect);
			}
		} catch (IOException e) {
			// An IOException from sendRedirect is wrapped with no redirect handler.
			throw new OAuthServerException(e, null);
		}
    }
}
