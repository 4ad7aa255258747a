/*
 * Registers a scope acceptance store that keeps no state. hasAcceptedScopesFor reports false for
 * every user, client and scope set, so callers always see the scopes as not yet accepted.
 * setAcceptedScopesFor only prints the user, the client description and the scope ids to standard
 * output.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.Client;
import com.priverix.oauth.api.Scope;
import com.priverix.oauth.api.ScopeAcceptanceStore;
import com.priverix.oauth.api.ScopeAcceptanceStoreFactory;

import java.util.Set;
import java.util.stream.Collectors;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

/**
 * With OPTIONAL, the component activates even without a configuration.
 */
@Component(name = "priverix.oauth.test.simple", configurationPolicy=ConfigurationPolicy.OPTIONAL, immediate=true)
public class SimpleScopeAcceptanceStore implements ScopeAcceptanceStore {

    @Activate
    public void activate() {
        ScopeAcceptanceStoreFactory.setInstance(this);
    }

    
	@Override
	public boolean hasAcceptedScopesFor(String username, Client client, Set<Scope> scopes) {
		return false;
	}

	@Override
	public void setAcceptedScopesFor(String username, Client client, Set<Scope> scopes) {
		// The scope ids are joined with ", ", so scopes "a" and "b" print as "a, b".
		System.out.println("setting accepted scopes for "+username +" in client: "+client.getDescription()+", scopes: "+
				scopes.stream().map(scope -> scope.getId()).collect(Collectors.joining(", "))
				);
	}

}
