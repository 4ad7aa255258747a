/*
 * Applies the scope consent from a POSTed form and then completes the login with the consented
 * scopes; any failure becomes an OAuthServerException whose callback returns the user to login
 * with a generic error.
 */
package com.priverix.oauth.web.commands;

import com.priverix.oauth.api.Scope;
import com.priverix.oauth.web.OAuthCommandBaseWeb;
import com.priverix.oauth.web.OAuthError;
import com.priverix.oauth.web.exceptions.OAuthClientException;
import com.priverix.oauth.web.exceptions.OAuthServerException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Set;
import java.util.stream.Collectors;

public class OAuthCommandAcceptScope extends OAuthCommandBaseWeb {

  public OAuthCommandAcceptScope(HttpServletRequest request, HttpServletResponse response)
      throws OAuthClientException {
    super(request, response);
    if (!request.getMethod().equals("POST")) {
      throw new OAuthClientException("Only POST is supported", HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
  }

  public void execute() throws OAuthServerException {
    try {
      // A scope counts as accepted when a parameter named by its id is present at all, whatever
      // its value, so an unchecked checkbox, which browsers leave out of the form, drops that
      // scope.
      Set<Scope> acceptedScopes = scopes.stream()
        .filter(scope -> request.getParameter(scope.getId()) != null)
        .collect(Collectors.toSet());

      acceptedScopes.addAll(client.getRequiredScopes());

      // Replaces the inherited scopes field before completeLogin runs, with required scopes always
      // included.
      scopes = acceptedScopes;
      completeLogin(username);
    } catch (Throwable e) {
      throw new OAuthServerException(e, uuid -> sendToLogin(OAuthError.GENERIC, uuid));
    }
  }

}
