/*
 * Holds the Client services published in the OSGi registry in a map keyed by client id, and offers
 * lookup through ClientStoreFactory. The component runtime calls addClient and removeClient as
 * services come and go, including after activation. getClient returns null for an unknown id.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.Client;
import com.priverix.oauth.api.ClientStore;
import com.priverix.oauth.api.ClientStoreFactory;

import java.util.Collections;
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

@Component(name = "priverix.oauth.clientstore.simple", configurationPolicy = ConfigurationPolicy.REQUIRE, immediate = true)
public class SimpleClientStore implements ClientStore {
	
    private static final Logger logger = LoggerFactory.getLogger(SimpleClientStore.class);
	
	/**
	 * Synchronized because the dynamic bind and unbind calls can run on other threads than
	 * lookups.
	 */
	private final Map<String,Client> clients = Collections.synchronizedMap(new HashMap<>());

	@Activate
	public void activate() {
		ClientStoreFactory.setInstance(this);
	}
	
    /**
     * With DYNAMIC and MULTIPLE, this is called once for each matching Client service, zero or
     * more times. A second client with the same id replaces the first.
     */
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "removeClient", cardinality = ReferenceCardinality.MULTIPLE)
	public void addClient(Client client) {
        logger.info("Add client: {}, {}",client.getClientId(), client.getDescription());
		this.clients.put(client.getClientId(),client);
	}
	
	
	/**
	 * Named as the unbind method above. Removal goes by id, so if two clients share an id,
	 * unbinding either one drops the single entry.
	 */
	public void removeClient(Client client) {
        logger.info("Remove client: {}, {}",client.getClientId(), client.getDescription());
		this.clients.remove(client.getClientId());
	}

	
	@Override
	public Client getClient(String clientId) {
        logger.info("Lookup client for {}", clientId);
		return this.clients.get(clientId);
	}
	
}
