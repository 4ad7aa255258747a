/*
 * Links the current client's application to an existing, activated user on a POST, then continues
 * with the normal login flow. Missing users, inactive users and private clients are refused. Each
 * refusal and any unexpected failure becomes an OAuthServerException whose callback shows the
 * add-application page again for the same username with a generic error.
 */
package com.priverix.oauth.web.commands;

import com.priverix.oauth.api.User;
import com.priverix.oauth.api.UserStoreFactory;
import com.priverix.oauth.web.OAuthCommandBaseWeb;
import com.priverix.oauth.web.OAuthError;
import com.priverix.oauth.web.exceptions.OAuthClientException;
import com.priverix.oauth.web.exceptions.OAuthServerException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public class OAuthCommandAddApplication extends OAuthCommandBaseWeb {

  public OAuthCommandAddApplication(HttpServletRequest request, HttpServletResponse response)
      throws OAuthClientException {
    super(request, response);
    if (!request.getMethod().equals("POST")) {
      throw new OAuthClientException("Only POST is supported", HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
  }

  public void execute() throws OAuthServerException {
    try {
      User user = UserStoreFactory.getInstance().find(tenant, username);
      if (user == null) {
        throw new OAuthServerException(new Exception("Adding application for nonexisting user: " + username),
            uuid -> sendToAddApplication(username, OAuthError.GENERIC, uuid));
      } else if (!user.isActivated()) {
        throw new OAuthServerException(new Exception("Adding application for inactive user: " + username),
            uuid -> sendToAddApplication(username, OAuthError.GENERIC, uuid));
      } else if (client.isPrivate()) {
        throw new OAuthServerException(new Exception("Adding application for private client: " + client.getClientId()
            + ", " + username), uuid -> sendToAddApplication(username, OAuthError.GENERIC, uuid));
      }

      // The store receives the application id of the client, not the client itself, so every
      // client sharing that id is covered.
      UserStoreFactory.getInstance().addApplication(tenant, user, client.getApplicationId());
      processLogin(username);
    } catch (Throwable e) {
      // Keeps the refusal exceptions thrown above as they are and wraps only unexpected errors.
      if (e instanceof OAuthServerException) {
        throw (OAuthServerException) e;
      } else {
        throw new OAuthServerException(e, uuid -> sendToAddApplication(username, OAuthError.GENERIC, uuid));
      }
    }
  }
}
