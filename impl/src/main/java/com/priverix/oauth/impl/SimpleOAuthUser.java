/*
 * Represents a user either as an OSGi component filled from configuration or as an object built
 * directly. The public id, username and tenant are plain fields. Everything else lives in the
 * attributes map under the keys below: the password hash, the activation flag, the application set
 * and the side-channel address. The getters read from that map, so setAttribute and unsetAttribute
 * change what they return.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.OAuthUser;
import com.priverix.oauth.api.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

@Component(name = "priverix.oauth.user.simple", configurationPolicy = ConfigurationPolicy.REQUIRE)

public class SimpleOAuthUser implements OAuthUser, User {

	/**
	 * These keys are package-visible so that SimpleUserAuthenticator can write the same
	 * attributes.
	 */
	static final String ACTIVATED = "activated";
	static final String APPLICATIONS = "applications";
	static final String PASSWORD = "password";
	static final String SIDE_CHANNEL_ADDRESS = "sideChannelAddress";

	private String publicUserId;
	private String username;
	private String tenant;
	private Map<String,Object> attributes = new HashMap<>();

    
    /**
     * The three identity values are cast to String, so a setting of another type throws
     * ClassCastException and the component fails to activate.
     */
    @Activate
    public void activate(Map<String,Object> settings) {
        this.publicUserId = (String)settings.get("user.publicuserid");
        this.username = (String)settings.get("user.username");
        this.tenant = (String)settings.get("user.tenant");
        // The password is a hash from OAuthServlet.hashPassword; applications are comma separated.
        this.attributes.put(PASSWORD, settings.get("user.password"));
        // A missing key becomes the string "null", which parseBoolean reads as false, so the user
        // is not activated.
        this.attributes.put(ACTIVATED, Boolean.parseBoolean(String.valueOf(settings.get("user.activated"))));
        // The list is split on commas with no trimming: "a,b" gives {"a","b"}, "a, b" gives {"a","
        // b"}, and a missing or empty value gives a set with one empty string.
        getApplications().addAll(Arrays.asList(String.valueOf(settings.getOrDefault("user.applications", "")).split(",")));
    }
    
    /**
     * Used by the component runtime. The fields stay null until activate runs.
     */
    public SimpleOAuthUser() {
        
    }
    
	public SimpleOAuthUser(String publicUserId, String username, String tenant) {
	    this.publicUserId = publicUserId;
		this.username = username;
		this.tenant = tenant;
	}

	public String getPublicUserId() {
	    return this.publicUserId;
	}
	
    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getTenant() {
        return tenant;
    }

    /**
     * Returns the live map, so callers' changes affect this user directly.
     */
    public Map<String,Object> getAttributes() {
        return this.attributes;
    }

    @Override
    public void setAttribute(String key, Object value) {
        this.attributes.put(key, value);
    }

    @Override
    public void unsetAttribute(String key) {
        this.attributes.remove(key);
    }

    /**
     * computeIfAbsent stores the new set on first use, so every later call returns the same
     * mutable set. If something other than a Set was placed under this key through setAttribute,
     * this cast throws.
     */
    @SuppressWarnings("unchecked")
    public Set<String> getApplications() {
        return (Set<String>)this.attributes.computeIfAbsent(APPLICATIONS, key -> new HashSet<String>());
    }

    @Override
    public boolean isActivated() {
        // Only a Boolean true counts. A string "true" stored through setAttribute reads as not
        // activated.
        return Boolean.TRUE.equals(this.attributes.get(ACTIVATED));
    }

    @Override
    public boolean hasApplication(String applicationId) {
        return getApplications().contains(applicationId);
    }

    @Override
    public String getPasswordHash() {
        return (String)this.attributes.get(PASSWORD);
    }

    @Override
    public String getSideChannelAddress() {
        return (String)this.attributes.get(SIDE_CHANNEL_ADDRESS);
    }
}
