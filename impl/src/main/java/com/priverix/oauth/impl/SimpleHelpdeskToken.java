/*
 * One helpdesk token per configuration, read when the OSGi component activates.
 * SimpleHelpdeskTokenStore keys each token by getAccount.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.HelpdeskToken;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

/**
 * A configured helpdesk token: helpdesk.account may be signed in to with the password of
 * helpdesk.username until helpdesk.ttl milliseconds after the configuration arrived.
 */
@Component(name = "priverix.oauth.helpdesktoken.simple", configurationPolicy = ConfigurationPolicy.REQUIRE)
public class SimpleHelpdeskToken implements HelpdeskToken {

	private String account;
	private String username;
	private long expireTimestamp;

	@Activate
	public void activate(Map<String,Object> settings) {
		this.account = (String)settings.get("helpdesk.account");
		this.username = (String)settings.get("helpdesk.username");
		// The expiry is fixed at activation; for example, a ttl of 3600000 gives one hour from
		// then. helpdesk.ttl may be given as a number or a string. A missing value becomes "null"
		// and makes parseLong throw.
		this.expireTimestamp = System.currentTimeMillis() + Long.parseLong(String.valueOf(settings.get("helpdesk.ttl")));
	}

	/**
	 * Not part of HelpdeskToken; the store casts to this class to read it.
	 */
	public String getAccount() {
		return account;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public boolean isExpired() {
		return System.currentTimeMillis() >= expireTimestamp;
	}
}
