package com.priverix.oauth.impl;

import com.priverix.oauth.api.Client;
import com.priverix.oauth.api.OAuthUser;
import com.priverix.oauth.api.UserAuthenticator;
import com.priverix.oauth.api.UserAuthenticatorFactory;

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

@Component(name = "priverix.oauth.userauthenticator.simple", configurationPolicy = ConfigurationPolicy.REQUIRE)
public class SimpleUserAuthenticator implements UserAuthenticator {

	private final Map<String,OAuthUser> users = new HashMap<>();
	
    private static final String TEST_PASSWORD = "TESTING";
    
    private static final Logger logger = LoggerFactory.getLogger(SimpleUserAuthenticator.class);
	
	@Activate
	public void activate() {
		UserAuthenticatorFactory.setInstance(this);
	}
	
	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "removeUser", cardinality = ReferenceCardinality.MULTIPLE)
	public void addUser(OAuthUser user) {
		logger.info("Add user {} for {}",user.getUsername(),user.getTenant());
		this.users.put(user.getUsername(),user);
	}
	
	public void removeUser(OAuthUser user) {
		logger.info("Remove user {} for {}",user.getUsername(),user.getTenant());
		this.users.remove(user.getUsername());
	}

	
	@Override
	public OAuthUser getUser(String username, String password, String tenant) {
		logger.info("Lookup user for {}",username);
		OAuthUser user = this.users.get(username);
		if(user==null) {
			logger.info("User {} not found",username);
			return null;
		}
        if(!password.equals(TEST_PASSWORD)) {
            logger.info("Mismatch password, should be TESTING");
            return null;
        }
        return user;
	}

	@Override
	public OAuthUser getUser(String username, String password, Client client) {
		return null;
	}
	
	@Override
	public OAuthUser getUser(String username, Client client) {
		logger.info("Lookup user for {}",username);
		return this.users.get(username);
	}


	@Override
	public void register(String username, String password, Client client) {
		logger.info("Register user {}", username);
		OAuthUser user = new SimpleOAuthUser("publicuserid", username, client.getTenant());
		this.users.put(username, user);
	}

	@Override
	public void activate(String username, Client client) {
		
	}

	@Override
	public void addApplication(String username, String instance, String application) {
		
	}



}
