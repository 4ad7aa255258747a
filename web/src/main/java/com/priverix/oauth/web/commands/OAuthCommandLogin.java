/*
 * Checks a POSTed username, lowercased first, and password for the tenant, then finishes the
 * login, sends the user to add a public client's application, or returns to the login page with an
 * error. The password may match the user's own or, through an unexpired helpdesk token for this
 * user and client, the helpdesk user's password. An unactivated user instead gets a fresh
 * activation link by the side channel.
 */
package com.priverix.oauth.web.commands;

import com.priverix.oauth.api.ActivationToken;
import com.priverix.oauth.api.ActivationTokenStoreFactory;
import com.priverix.oauth.api.HelpdeskToken;
import com.priverix.oauth.api.HelpdeskTokenStoreFactory;
import com.priverix.oauth.api.SideChannelFactory;
import com.priverix.oauth.api.User;
import com.priverix.oauth.api.UserStoreFactory;
import com.priverix.oauth.web.OAuthCommandBaseWeb;
import com.priverix.oauth.web.OAuthError;
import com.priverix.oauth.web.OAuthServlet;
import com.priverix.oauth.web.exceptions.OAuthClientException;
import com.priverix.oauth.web.exceptions.OAuthServerException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public class OAuthCommandLogin extends OAuthCommandBaseWeb {
  
  private String password;
  
  public OAuthCommandLogin(HttpServletRequest request, HttpServletResponse response) throws OAuthClientException {
    super(request, response);
    if (!request.getMethod().equals("POST")) {
      throw new OAuthClientException("Only POST is supported", HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
    username = request.getParameter("username");
    if (username == null) {
      throw new OAuthClientException("Missing username");
    }
    username = username.toLowerCase();
    password = request.getParameter("password");
    if (password == null) {
      throw new OAuthClientException("Missing password");
    }
  }

  public void execute() throws OAuthServerException {
    try {
      User user = UserStoreFactory.getInstance().find(tenant, username);
      if (user == null) {
        // An unknown user and a wrong password both give INVALID_LOGIN, so the page does not
        // reveal which of the two failed.
        throw new OAuthServerException(new Exception("user: " + username + " not found"), uuid -> sendToLogin(OAuthError.INVALID_LOGIN, uuid));
      }
      // The helpdesk check runs only when the user's own password fails, because &&
      // short-circuits; a matching own password leaves any helpdesk token untouched.
      if (!OAuthServlet.verifyPassword(user, password) && !hasHelpdeskAccess(user)) {
        throw new OAuthServerException(new Exception("user: " + username + " has incorrect password"), uuid -> sendToLogin(OAuthError.INVALID_LOGIN, uuid));
      }
      // Activation is checked after the password, so a new activation link is sent only to a
      // caller who gave a valid password.
      if (!user.isActivated()) {
        resendActivationToken();
        throw new OAuthServerException(new Exception("user: " + username + " was not activated, sending new activation"), uuid -> sendToLogin(OAuthError.NOT_ACTIVATED_ACTIVATION_RESENT, uuid));
      }

      if (!user.hasApplication(client.getApplicationId())) {
        if (client.isPrivate()) {
          throw new OAuthServerException(new Exception("user: " + username + " does not have the private application"), uuid -> sendToLogin(OAuthError.INVALID_LOGIN, uuid));
        } else {
          sendToAddApplication(username, null, null);
        }
      } else {
        processLogin(user.getUsername());
      }
    } catch (Throwable e) {
      if (e instanceof OAuthServerException) {
        throw (OAuthServerException) e;
      } else {
        throw new OAuthServerException(e, uuid -> sendToLogin(OAuthError.GENERIC, uuid));
      }
    }
  }

  /**
   * An unexpired token for this tenant, client and username is deleted before the password check,
   * so each token allows a single attempt; the typed password is then checked against the helpdesk
   * user the token names.
   */
  private boolean hasHelpdeskAccess(User user) {
    HelpdeskToken helpdeskToken = HelpdeskTokenStoreFactory.getInstance().find(tenant, client, username);
    if (helpdeskToken != null) {
      if (!helpdeskToken.isExpired()) {
        HelpdeskTokenStoreFactory.getInstance().delete(tenant, helpdeskToken);
        User helpdeskUser = UserStoreFactory.getInstance().find(tenant, helpdeskToken.getUsername());
        return OAuthServlet.verifyPassword(helpdeskUser, password);
      }
    }
    return false;
    }
    
  /**
   * Deletes this user's existing activation token for the client before inserting a new one, so an
   * earlier link stops working.
   */
  private void resendActivationToken() {
    ActivationToken existingActivationToken = ActivationTokenStoreFactory.getInstance().findByUsername(tenant, client, username);
    if (existingActivationToken != null) {
      ActivationTokenStoreFactory.getInstance().delete(tenant, existingActivationToken);
    }
    ActivationToken newActivationToken = ActivationTokenStoreFactory.getInstance().generate(client, username);
    ActivationTokenStoreFactory.getInstance().insert(tenant, newActivationToken);
    
    // The link keeps the current query string and appends the token, giving
    // /oauth/activate?<query>&token=<code> made absolute.
    String activationLink = createAbsolute("/oauth/activate?" + request.getQueryString() + "&token=" + newActivationToken.getCode());
    SideChannelFactory.getInstance().secureTransferActivationLink(client, username, activationLink);
  }

}
