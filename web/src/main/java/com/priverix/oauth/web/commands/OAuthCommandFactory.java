package com.priverix.oauth.web.commands;

import com.priverix.oauth.web.OAuthCommandBase;
import com.priverix.oauth.web.exceptions.OAuthClientException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public class OAuthCommandFactory {

  private static final String ACCEPT_SCOPE = "/accept-scope";
  private static final String ACTIVATE = "/activate";
  private static final String ADD_APPLICATION = "/add-application";
  private static final String CLIENT_INFO = "/client-info";
  private static final String INITIALIZE = null;
  private static final String PASSWORD_FORGOT = "/password-forgot";
  private static final String PASSWORD_RESET = "/password-reset";
  private static final String LOGIN = "/login";
  private static final String REGISTER = "/register";
  private static final String TOKEN = "/token";
  private static final String LOGOUT = "/logout";
  private static final String ONETIMEPASSWORD = "/onetimepassword";
  private static final String ONETIMEPASSWORD_ACTIVATE = "/onetimepassword-activate";
  
  /**
   * create a Command for an OAuth request based on the provided path
   * 
   * @param path     the path of the OAuth command to create
   * @param request  the client request that caused the command
   * @param response the servers response to the client request
   * @return a Command for an OAuth request
   * @throws OAuthClientException when no command for the provided path exists
   */
  public static OAuthCommandBase create(String path, HttpServletRequest request, HttpServletResponse response)
      throws OAuthClientException {
    if (ACCEPT_SCOPE.equals(path)) {
      return new OAuthCommandAcceptScope(request, response);
    } else if (ACTIVATE.equals(path)) {
      return new OAuthCommandActivate(request, response);
    } else if (ADD_APPLICATION.equals(path)) {
      return new OAuthCommandAddApplication(request, response);
    } else if (CLIENT_INFO.equals(path)) {
      return new OAuthCommandClientInfo(request, response);
    } else if (INITIALIZE == path) {
      return new OAuthCommandInitialize(request, response);
    } else if (LOGIN.equals(path)) {
      return new OAuthCommandLogin(request, response);
    } else if (LOGOUT.equals(path)) {
      return new OAuthCommandLogout(request, response);
    } else if (PASSWORD_FORGOT.equals(path)) {
      return new OAuthCommandPasswordForgot(request, response);
    } else if (PASSWORD_RESET.equals(path)) {
      return new OAuthCommandPasswordReset(request, response);
    } else if (REGISTER.equals(path)) {
      return new OAuthCommandRegister(request, response);
    } else if (TOKEN.equals(path)) {
      return new OAuthCommandToken(request, response);
    } else if (ONETIMEPASSWORD.equals(path)) {
      return new OAuthCommandOneTimePassword(request, response);
    } else if (ONETIMEPASSWORD_ACTIVATE.equals(path)) {
      return new OAuthCommandOneTimePasswordActivate(request, response);
    }

    throw new OAuthClientException("unknown path: " + path);
  }

}
