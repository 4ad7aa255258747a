/*
 * Revokes a session on a POST: finds the access token named by the token parameter, deletes it and
 * the refresh token data tied to it, and replies with a JSON success flag. Lookup and store
 * failures are logged, not thrown, so the caller gets the JSON body with 200 on success and 400
 * otherwise; only a failure while writing that body escapes as OAuthServerException.
 */
package com.priverix.oauth.web.commands;

import com.priverix.oauth.api.AccessToken;
import com.priverix.oauth.api.AccessTokenStoreFactory;
import com.priverix.oauth.api.RefreshTokenStoreFactory;
import com.priverix.oauth.web.OAuthCommandBase;
import com.priverix.oauth.web.exceptions.OAuthClientException;
import com.priverix.oauth.web.exceptions.OAuthServerException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAuthCommandLogout extends OAuthCommandBase {
  
  private static final Logger logger = LoggerFactory.getLogger(OAuthCommandLogout.class);
  
  private String token;
  
  public OAuthCommandLogout(HttpServletRequest request, HttpServletResponse response) throws OAuthClientException {
    super(request, response);
    token = this.request.getParameter("token");
    if (!request.getMethod().equals("POST")) {
      throw new OAuthClientException("Only POST is supported", HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
    token = request.getParameter("token");
    if (token == null) {
      throw new OAuthClientException("Missing token");
    }
  }

  public void execute() throws OAuthServerException {
    boolean success = false;
    try {
      AccessToken accessToken = AccessTokenStoreFactory.getInstance().find(tenant, token);
      if (accessToken != null) {
        // Both deletions run before success is set, so an exception from either leaves success
        // false and the reply at 400.
        AccessTokenStoreFactory.getInstance().delete(tenant, accessToken.getCode());
        RefreshTokenStoreFactory.getInstance().delete(tenant, accessToken);
        success = true;
      } else {
        // An unknown token gets the same 400 reply as a store error.
        logger.error("Logout token not found");
      }
    } catch (Exception e) {
      logger.error("Error logging out", e);
    }
    
    ObjectMapper mapper = new ObjectMapper();
    ObjectNode rootNode = mapper.createObjectNode();
    rootNode.put("success", success);
    // The wildcard CORS header lets browser code from any origin read this reply.
    response.addHeader("Access-Control-Allow-Origin", "*");
    response.setContentType("application/json");
    if (success) {
      response.setStatus(HttpServletResponse.SC_OK);
    } else {
      response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    }
    try {
      mapper.writerWithDefaultPrettyPrinter().writeValue(response.getWriter(), rootNode);
    } catch (IOException e) {
      throw new OAuthServerException(e, null);
    }
  }

}
