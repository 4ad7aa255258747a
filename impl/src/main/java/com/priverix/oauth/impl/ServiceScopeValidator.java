/*
 * Checks scope ids against the Scope services currently bound, which are held in a synchronized
 * map keyed by scope id. The framework calls addScope and removeScope as those services come and
 * go.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.Scope;
import com.priverix.oauth.api.ScopeValidator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component(name="priverix.oauth.scopevalidator.service", configurationPolicy=ConfigurationPolicy.REQUIRE)
public class ServiceScopeValidator implements ScopeValidator{

	private final Map<String,Scope> scopes = Collections.synchronizedMap(new HashMap<>());
	
	/**
	 * An unknown id yields fixed placeholder text rather than null.
	 */
	public String getScopeDescription(String id) {
		Scope s = scopes.get(id);
		if(s==null) {
			return "Unknown scope";
		}
		return s.getDescription();
	}

	public boolean isValidScope(String s) {
		return scopes.containsKey(s);
	}
	
	@Reference(cardinality=ReferenceCardinality.MULTIPLE, policy=ReferencePolicy.DYNAMIC, unbind="removeScope")
	public void addScope(Scope s) {
		// A later scope with an id that is already present replaces the earlier one.
		scopes.put(s.getId(), s);
	}

	/**
	 * Removal goes by id and scope, so unbinding a replaced scope keeps the newer one with that id.
	 */
	public void removeScope(Scope s) {
		scopes.remove(s.getId(), s);
	}

}
