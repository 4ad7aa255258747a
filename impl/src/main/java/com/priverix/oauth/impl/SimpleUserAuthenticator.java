/*
 * Keeps users in a synchronized map keyed by username, filled both by OSGi binding of OAuthUser
 * services and by register. One instance serves as both the user authenticator and the user store.
 * The password check goes through PasswordHasher.verify. Activation, applications and password
 * changes are written as attributes under the SimpleOAuthUser keys. The tenant arguments are not
 * read, so two users with the same name in different tenants share one entry.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.ActivationToken;
import com.priverix.oauth.api.Client;
import com.priverix.oauth.api.OAuthUser;
import com.priverix.oauth.api.PasswordHasher;
import com.priverix.oauth.api.UserAuthenticator;
import com.priverix.oauth.api.UserAuthenticatorFactory;
import com.priverix.oauth.api.User;
import com.priverix.oauth.api.UserStore;
import com.priverix.oauth.api.UserStoreFactory;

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

@Component(name = "priverix.oauth.userauthenticator.simple", configurationPolicy = ConfigurationPolicy.REQUIRE, immediate = true)
public class SimpleUserAuthenticator implements UserAuthenticator, UserStore {

	private final Map<String,OAuthUser> users = Collections.synchronizedMap(new HashMap<>());
	
    private static final Logger logger = LoggerFactory.getLogger(SimpleUserAuthenticator.class);
	
	@Activate
	public void activate() {
		UserAuthenticatorFactory.setInstance(this);
		UserStoreFactory.setInstance(this);
	}
	
	/**
	 * Called for each OAuthUser service bound dynamically. A user with the same username replaces
	 * the earlier one.
	 */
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
		// Username lookup comes first. A wrong password and an unknown user both give null.
		OAuthUser user = this.users.get(username);
		if(user==null) {
			logger.info("User {} not found",username);
			return null;
		}
        // Requires the stored user to also be a User. SimpleOAuthUser is one, but a bound
        // OAuthUser that is not one throws ClassCastException here.
        if(!PasswordHasher.verify((User)user, password)) {
            logger.info("Mismatch password for {}",username);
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
		// Returns the user without any password check. The client is not read.
		return this.users.get(username);
	}


	@Override
	public void register(String username, String password, Client client) {
		logger.info("Register user {}", username);
		// The new user gets the fixed public id "publicuserid" and the client's tenant. The
		// password argument is not stored here, and an existing user with this name is replaced.
		OAuthUser user = new SimpleOAuthUser("publicuserid", username, client.getTenant());
		this.users.put(username, user);
	}

	@Override
	public void activate(String username, Client client) {
		logger.info("Activate user {}", username);
		// Throws NullPointerException for an unknown username. It stores Boolean true, which is
		// the only value isActivated accepts.
		this.users.get(username).setAttribute(SimpleOAuthUser.ACTIVATED, true);
	}

	@Override
	public void addApplication(String username, String instance, String application) {
		logger.info("Add application {} to user {}", application, username);
		((SimpleOAuthUser)this.users.get(username)).getApplications().add(application);
	}

	@Override
	public User find(String tenant, String username) {
		// Passing a null client is harmless, because getUser(String, Client) does not read it.
		return (User)getUser(username, null);
	}

	@Override
	public void register(String tenant, String username, String hashedPassword, Client client) {
		// register must run first, because the next line looks up the entry it creates.
		register(username, hashedPassword, client);
		this.users.get(username).setAttribute(SimpleOAuthUser.PASSWORD, hashedPassword);
	}

	@Override
	public void activate(String tenant, ActivationToken activationToken) {
		activate(activationToken.getUsername(), (Client)null);
	}

	@Override
	public void addApplication(String tenant, User user, String applicationId) {
		addApplication(user.getUsername(), (String)null, applicationId);
	}

	@Override
	public void updatePassword(String tenant, User user, String hashedPassword) {
		// Changes the given User object directly without a map lookup. This affects the stored
		// user when the object came from this store.
		user.setAttribute(SimpleOAuthUser.PASSWORD, hashedPassword);
	}

	@Override
	public void updateSideChannelAddress(String tenant, User user, String sideChannelAddress) {
		user.setAttribute(SimpleOAuthUser.SIDE_CHANNEL_ADDRESS, sideChannelAddress);
	}



}
