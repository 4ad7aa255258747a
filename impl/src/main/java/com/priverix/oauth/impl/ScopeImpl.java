/*
 * A configuration-required component, started immediately, whose activate copies scope_id and
 * scope_description from its configuration for the two getters to return.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.Scope;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

@Component(name="priverix.oauth.scope", 
configurationPolicy=ConfigurationPolicy.REQUIRE,
immediate=true)

public class ScopeImpl implements Scope {
	private String id;
	private String description;
	
	@Activate
	public void activate(Map<String, Object> settings) {
		// A missing key leaves the field null, and a non-String value makes the cast throw
		// ClassCastException.
		this.id = (String)settings.get("scope_id");
		this.description = (String)settings.get("scope_description");
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getDescription() {
		return description;
	}

	
}
