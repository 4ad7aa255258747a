package com.priverix.oauth.web;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Both session callbacks are empty, so session creation and expiry trigger nothing.
 */
public class OauthSessionListener implements HttpSessionListener {

	public OauthServlet oauthServlet;

	@Override
	public void sessionCreated(HttpSessionEvent hse) {
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent hse) {
	}

}
