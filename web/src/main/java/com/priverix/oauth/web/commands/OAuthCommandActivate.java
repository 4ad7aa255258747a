/*
 * Activates a user account from the token carried in a GET link. The constructor rejects other
 * methods and a missing token parameter with client errors. execute looks the token up for this
 * tenant and client, activates the user it belongs to, deletes the token so the same link cannot
 * activate again, and sends the success page.
 */
package com.priverix.oauth.web.commands;

import com.priverix.oauth.api.ActivationToken;
import com.priverix.oauth.api.ActivationTokenStoreFactory;
import com.priverix.oauth.api.UserStoreFactory;
import com.priverix.oauth.web.OAuthCommandBaseWeb;
import com.priverix.oauth.web.OAuthError;
import com.priverix.oauth.web.exceptions.OAuthClientException;
import com.priverix.oauth.web.exceptions.OAuthServerException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public class OAuthCommandActivate extends OAuthCommandBaseWeb {

  private String token;
  
  public OAuthCommandActivate(HttpServletRequest request, HttpServletResponse response) throws OAuthClientException {
    super(request, response);
    if (!request.getMethod().equals("GET")) {
      throw new OAuthClientException("Only GET is supported", HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
    token = request.getParameter("token");
    if (token == null) {
      throw new OAuthClientException("Missing token");
    }
  }

  public void execute() throws OAuthServerException {
    try {
      ActivationToken activationToken = ActivationTokenStoreFactory.getInstance().find(tenant, client, token);
      // An unknown token and an expired one are treated alike, and both lead to the TOKEN_EXPIRED
      // failure page.
      if (activationToken == null || activationToken.isExpired()) {
        throw new OAuthServerException(new Exception("Expired activation token: " + token), uuid -> sendToActivateFailure(OAuthError.TOKEN_EXPIRED, uuid));
      }
      UserStoreFactory.getInstance().activate(tenant, activationToken);
      ActivationTokenStoreFactory.getInstance().delete(tenant, activationToken);

      sendToActivateSuccess();
    } catch (Throwable e) {
      // The OAuthServerException thrown above is also caught here; rethrowing it unchanged keeps
      // its TOKEN_EXPIRED callback instead of replacing it with the generic one.
      if (e instanceof OAuthServerException) {
        throw (OAuthServerException) e;
      } else {
        throw new OAuthServerException(e, uuid -> sendToActivateFailure(OAuthError.GENERIC, uuid));
      }
    }
  }
}
