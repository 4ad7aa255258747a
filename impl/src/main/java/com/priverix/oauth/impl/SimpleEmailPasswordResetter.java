/*
 * Acts as a password resetter registered through PasswordResetterFactory that keeps only a list of
 * activation ids held in memory. reset appends an id to the list on each call. update removes one
 * matching id. Neither method reads the username, password or client.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.Client;
import com.priverix.oauth.api.PasswordResetter;
import com.priverix.oauth.api.PasswordResetterFactory;

import java.util.ArrayList;
import java.util.List;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(name = "priverix.oauth.emailpasswordresetter.simple", configurationPolicy = ConfigurationPolicy.REQUIRE, immediate = true)
public class SimpleEmailPasswordResetter implements PasswordResetter {
    
    private static final Logger logger = LoggerFactory.getLogger(SimpleEmailPasswordResetter.class);

	/**
	 * Duplicates are allowed, because each reset call appends an entry.
	 */
	private final List<String> ids = new ArrayList<>();
	
	@Activate
	public void activate() {
		PasswordResetterFactory.setInstance(this);
	}

    @Override
    public void reset(String username, Client client) {
        String activationId = "ACTIVATIONID";
        logger.info("Insert activation id {}",activationId);
        this.ids.add(activationId);
    }

    @Override
    public void update(String activationId, String password,
            Client client) {
        // List.remove removes the first equal entry only, and does nothing when the id is absent.
        this.ids.remove(activationId);
    }
	
}
