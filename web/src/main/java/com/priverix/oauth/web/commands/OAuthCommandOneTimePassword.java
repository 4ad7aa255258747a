/*
 * Serves a GET carrying an id and a side-channel address. For an id with no user, it registers one
 * with a null password, stores the address, generates and inserts an activation token and
 * activates the user with it. It then logs in directly by issuing access and refresh tokens
 * limited to the client's required scopes and writing them as JSON. For an existing user, it
 * generates a fresh activation token, sends its code through the side channel to the address
 * already stored on the user, and shows the one-time password page. Only IOException is turned
 * into an OAuthServerException.
 */
package com.priverix.oauth.web.commands;

import com.priverix.oauth.api.AccessToken;
import com.priverix.oauth.api.AccessTokenStoreFactory;
import com.priverix.oauth.api.ActivationToken;
import com.priverix.oauth.api.ActivationTokenStoreFactory;
import com.priverix.oauth.api.RefreshToken;
import com.priverix.oauth.api.RefreshTokenStoreFactory;
import com.priverix.oauth.api.SideChannelFactory;
import com.priverix.oauth.api.User;
import com.priverix.oauth.api.UserStoreFactory;
import com.priverix.oauth.web.OAuthCommandBaseWeb;
import com.priverix.oauth.web.exceptions.OAuthClientException;
import com.priverix.oauth.web.exceptions.OAuthServerException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashSet;

public class OAuthCommandOneTimePassword extends OAuthCommandBaseWeb {

  private String id;
  private String sideChannelAddress;

  public OAuthCommandOneTimePassword(HttpServletRequest request, HttpServletResponse response)
      throws OAuthClientException {
    super(request, response);
    if (!request.getMethod().equals("GET")) {
      throw new OAuthClientException("Only GET is supported", HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
    id = request.getParameter("id");
    if (id == null) {
      throw new OAuthClientException("Missing id");
    }
    // The address parameter is required on every call but used only when a new user is created.
    sideChannelAddress = request.getParameter("address");
    if (sideChannelAddress == null) {
      throw new OAuthClientException("Missing address");
    }
  }

  public void execute() throws OAuthServerException {
    try {
      User user = UserStoreFactory.getInstance().find(tenant, id);
      if (user == null) {
        UserStoreFactory.getInstance().register(tenant, id, null, client);
        UserStoreFactory.getInstance().updateSideChannelAddress(tenant,
            UserStoreFactory.getInstance().find(tenant, id), sideChannelAddress);
        ActivationToken activationToken = ActivationTokenStoreFactory.getInstance().generate(client, id);
        ActivationTokenStoreFactory.getInstance().insert(tenant, activationToken);
        UserStoreFactory.getInstance().activate(tenant, activationToken);
        // do login
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode rootNode = mapper.createObjectNode();
        response.setContentType("application/json");
        AccessToken accessToken = AccessTokenStoreFactory.getInstance().generate(client, id,
            new HashSet<>(client.getRequiredScopes()));
        AccessTokenStoreFactory.getInstance().insert(tenant, accessToken);
        RefreshToken refreshToken = RefreshTokenStoreFactory.getInstance().generate(client, accessToken);
        RefreshTokenStoreFactory.getInstance().insert(tenant, refreshToken);
        rootNode.put("access_token", accessToken.getCode());
        rootNode.put("token_type", "bearer");
        // The TTL is divided by 1000, so a value in milliseconds becomes seconds; for example
        // 3600000 gives an expires_in of 3600.
        rootNode.put("expires_in", client.getAccessTokenTTL() / 1000);
        rootNode.put("refresh_token", refreshToken.getCode());
        mapper.writerWithDefaultPrettyPrinter().writeValue(response.getWriter(), rootNode);
      } else {
        ActivationToken activationToken = ActivationTokenStoreFactory.getInstance().generate(client, id);
        ActivationTokenStoreFactory.getInstance().insert(tenant, activationToken);
        SideChannelFactory.getInstance().secureTransferActivationLink(client, user.getSideChannelAddress(),
            activationToken.getCode());
        sendToOtp();
      }
    } catch (IOException e) {
      throw new OAuthServerException(e, null);
    }
  }

}
