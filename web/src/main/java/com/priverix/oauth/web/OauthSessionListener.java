/*
 * Listens for servlet session creation and destruction events; both callbacks return without doing
 * anything, leaving sessions unaffected.
 */
package com.priverix.oauth.web;

import jakarta.servlet.http.HttpSessionEvent;
import jakarta.servlet.http.HttpSessionListener;

public class OauthSessionListener implements HttpSessionListener {

	public OAuthServlet oauthServlet;

	@Override
	public void sessionCreated(HttpSessionEvent hse) {
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent hse) {
	}

}
