package com.priverix.oauth.impl;

import com.priverix.oauth.api.OAuthUser;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

@Component(name = "priverix.oauth.user.simple", configurationPolicy = ConfigurationPolicy.REQUIRE)

public class SimpleOAuthUser implements OAuthUser {

	private String publicUserId;
	private String username;
	private String tenant;
	private Map<String,Object> attributes = new HashMap<>();

    
    @Activate
    public void activate(Map<String,Object> settings) {
        this.publicUserId = (String)settings.get("user.publicuserid");
        this.username = (String)settings.get("user.username");
        this.tenant = (String)settings.get("user.tenant");
    }
    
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
}
