/*
 * Collects Scope services from the OSGi registry into a map keyed by scope id and offers lookup
 * through ScopeStoreFactory. The runtime binds and unbinds scopes while the store is active.
 * getScope returns null for an id it does not know.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.Scope;
import com.priverix.oauth.api.ScopeStore;
import com.priverix.oauth.api.ScopeStoreFactory;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(name = "priverix.oauth.scopestore.simple", configurationPolicy = ConfigurationPolicy.REQUIRE, immediate = true)
public class SimpleScopeStore implements ScopeStore {

    private static final Logger logger = LoggerFactory.getLogger(SimpleScopeStore.class);
    
	private final Map<String,Scope> scopes = new HashMap<>();

	@Activate
	public void activate() {
	    ScopeStoreFactory.setInstance(this);
	}
	
	/**
	 * Called once for each Scope service. A later scope with the same id replaces the earlier one.
	 */
	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "removeScope", cardinality = ReferenceCardinality.MULTIPLE)
	public void addScope(Scope scope) {
        logger.info("Add {}",scope.getId());
		this.scopes.put(scope.getId(),scope);
	}
	
	/**
	 * Named as the unbind method above. It removes the entry by id, whichever scope currently
	 * holds it.
	 */
	public void removeScope(Scope scope) {
        logger.info("Remove {}",scope.getId());
		this.scopes.remove(scope.getId());
	}

	
	@Override
	public Scope getScope(String scopeId) {
		logger.info("Lookup scope {}",scopeId);
		return this.scopes.get(scopeId);
	}
	
}
