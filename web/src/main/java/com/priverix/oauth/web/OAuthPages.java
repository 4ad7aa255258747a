package com.priverix.oauth.web;

import org.osgi.service.component.annotations.Component;

/**
 * Serves the static pages of this bundle's /auth folder at /auth/ through the HTTP whiteboard.
 */
@Component(service = OAuthPages.class, property = {
		"osgi.http.whiteboard.resource.pattern=/auth/*",
		"osgi.http.whiteboard.resource.prefix=/auth" })
public class OAuthPages {
}
