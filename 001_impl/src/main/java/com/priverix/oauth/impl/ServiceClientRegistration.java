package com.priverix.oauth.impl;

import com.priverix.oauth.api.ClientRegistration;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

@Component(name="priverix.oauth.service.clientregistration", configurationPolicy=ConfigurationPolicy.REQUIRE)
public class ServiceClientRegistration implements ClientRegistration {

	private String clientId;
	private String redirectUriPrefix;
	private String clientDescription;
	private Map<String,Object> settings;
	private String username;
	private String password;

	
	@Activate
	public void activate(
			Map<String,Object> settings
	) {
		// The whole configuration map is kept, and getUserAttributes returns it as is. So every
		// configured property, username and password included, appears among the attributes.
		this.settings = settings;
		// A missing key leaves its field null. A non-String value throws ClassCastException during
		// activation.
		this.clientId = (String)settings.get("clientId");
		this.username = (String)settings.get("username");
		this.password = (String)settings.get("password");
		this.redirectUriPrefix = (String) settings.get("redirectUriPrefix");
		this.clientDescription = (String) settings.get("clientDescription");
	}
	
	@Override
	public String getClientId() {
		return clientId;
	}


	@Override
	public String getRedirectUriPrefix() {
		return redirectUriPrefix;
	}

	public String getClientDescription() {
		return clientDescription;
	}


	public Map<String, Object> getUserAttributes() {
		return settings;
	}

	public String getUsername() {
		return username;
	}


	public String getPassword() {
		return password;
	}


    /**
     * Always null for this registration. No instance or URL is configured.
     */
    public String getInstance() {
        return null;
    }


    public String getURL() {
        return null;
    }

}
