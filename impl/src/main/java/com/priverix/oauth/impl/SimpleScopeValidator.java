/*
 * Accepts every scope id except the exact, case-sensitive string BOOM, and builds each description
 * by prefixing the id.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.ScopeValidator;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

@Component(name="priverix.oauth.scopevalidator.simple", configurationPolicy=ConfigurationPolicy.REQUIRE)
public class SimpleScopeValidator implements ScopeValidator{

	public String getScopeDescription(String s) {
		return "Description of: "+s;
	}

	public boolean isValidScope(String s) {
		// A null id is accepted, since equals on the constant returns false for null.
		if("BOOM".equals(s)) {
			return false;
		}
		return true;
	}

}
