/*
 * Entry command for a GET that picks the first page to show from the initialize_method parameter:
 * register or password_forgot, with login for any other value or a missing one.
 */
package com.priverix.oauth.web.commands;

import com.priverix.oauth.web.OAuthCommandBaseWeb;
import com.priverix.oauth.web.exceptions.OAuthClientException;
import com.priverix.oauth.web.exceptions.OAuthServerException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public class OAuthCommandInitialize extends OAuthCommandBaseWeb {

  public OAuthCommandInitialize(HttpServletRequest request, HttpServletResponse response) throws OAuthClientException {
    super(request, response);
    if (!request.getMethod().equals("GET")) {
      throw new OAuthClientException("Only GET is supported", HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
  }

  public void execute() throws OAuthServerException {
    String initializeMethod = request.getParameter("initialize_method");
    try {
      if ("register".equals(initializeMethod)) {
        // Both arguments are null because no error and no error id exist on first display.
        sendToRegister(null, null);
      } else if ("password_forgot".equals(initializeMethod)) {
        sendToPasswordForgot(null, null);
      } else {
        sendToLogin(null, null);
      }
    } catch (Throwable e) {
      // On failure the user is sent to the inherited redirectURL with the error id as the error
      // query parameter, for example redirectURL?error=<uuid>.
      throw new OAuthServerException(e, uuid -> {
        String redirect = String.format("%s?error=%s", redirectURL, uuid);
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        response.sendRedirect(redirect);
      });
    }
  }

}
