/*
 * Answers a GET with a JSON description of the current client: its id, tenant, private flag and a
 * single scopes array. Required scopes are listed first with optional false, then each scope of
 * the inherited scopes field with optional true, in iteration order. The body is pretty printed,
 * and an IOException while writing becomes an OAuthServerException with no callback.
 */
package com.priverix.oauth.web.commands;

import com.priverix.oauth.api.Scope;
import com.priverix.oauth.web.OAuthCommandBase;
import com.priverix.oauth.web.exceptions.OAuthClientException;
import com.priverix.oauth.web.exceptions.OAuthServerException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public class OAuthCommandClientInfo extends OAuthCommandBase {

  public OAuthCommandClientInfo(HttpServletRequest request, HttpServletResponse response) throws OAuthClientException {
    super(request, response);
    if (!request.getMethod().equals("GET")) {
      throw new OAuthClientException("Only GET is supported", HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
  }

  public void execute() throws OAuthServerException {
    ObjectMapper mapper = new ObjectMapper();
    ObjectNode rootNode = mapper.createObjectNode();
    rootNode.put("client_id", client.getClientId());
    rootNode.put("tenant", client.getTenant());
    rootNode.put("private", client.isPrivate());
    ArrayNode scopesNode = mapper.createArrayNode();
    for (Scope scope : client.getRequiredScopes()) {
      ObjectNode node = mapper.createObjectNode();
      node.put("id", scope.getId());
      node.put("optional", false);
      scopesNode.add(node);
    }
    // A scope held in both collections appears twice in the array, once with each flag, because
    // neither loop checks the other's entries.
    for (Scope scope : scopes) {
      ObjectNode node = mapper.createObjectNode();
      node.put("id", scope.getId());
      node.put("optional", true);
      scopesNode.add(node);
    }
    rootNode.set("scopes", scopesNode);
    response.setContentType("application/json");
    try {
      mapper.writerWithDefaultPrettyPrinter().writeValue(response.getWriter(), rootNode);
    } catch (IOException e) {
      // The callback is null, so no redirect or page is given for a failure while writing.
      throw new OAuthServerException(e, null);
    }
  }

}
