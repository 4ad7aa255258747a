/*
 * Presents one configured OAuth client as both a ClientRegistration and a Client, taking every
 * value from the map passed to activate. Client id, credentials, redirect prefix and description
 * are copied once at activation. Tenant, privacy flag, application id, scopes, grant types, token
 * lifetime, redirect URL and secret are read from the stored map on each call. Required scopes are
 * turned into Scope objects through the shared scope store instance.
 */
package com.priverix.oauth.impl;

import com.priverix.oauth.api.Client;
import com.priverix.oauth.api.ClientRegistration;
import com.priverix.oauth.api.Scope;
import com.priverix.oauth.api.ScopeStoreFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

@Component(name="priverix.oauth.service.clientregistration", configurationPolicy=ConfigurationPolicy.REQUIRE)
public class ServiceClientRegistration implements ClientRegistration, Client {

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
		// Keeping the whole map lets the later getters read keys that are not copied into fields;
		// getUserAttributes hands out this same map.
		this.settings = settings;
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


    public String getInstance() {
        return null;
    }


    public String getURL() {
        return null;
    }

	@Override
	public String getDescription() {
		return clientDescription;
	}

	@Override
	public String getTenant() {
		return (String) settings.get("tenant");
	}

	@Override
	public boolean isPrivate() {
		// String.valueOf turns a missing value into "null", so anything other than the text true,
		// in any case, gives false; Boolean.TRUE or "True" give true.
		return Boolean.parseBoolean(String.valueOf(settings.get("private")));
	}

	@Override
	public String getApplicationId() {
		return (String) settings.get("applicationId");
	}

	/**
	 * The scope ids of requiredScopes, resolved through the scope store; unknown ids are left out.
	 */
	@Override
	public Set<Scope> getRequiredScopes() {
		// Ids come from list, so "read, write" looks up the trimmed ids read and write; scopes
		// that repeat collapse in the set.
		return list("requiredScopes").stream().map(ScopeStoreFactory.getInstance()::getScope)
				.filter(Objects::nonNull).collect(Collectors.toSet());
	}

	@Override
	public Collection<String> getAllowedGrantTypes() {
		return list("allowedGrantTypes");
	}

	@Override
	public long getAccessTokenTTL() {
		// A missing key becomes "null" and, like any non-numeric text, throws
		// NumberFormatException; "3600" or a Long 3600 both give 3600.
		return Long.parseLong(String.valueOf(settings.get("accessTokenTTL")));
	}

	@Override
	public String getRedirectURL() {
		return (String) settings.get("redirectURL");
	}

	/**
	 * The configured secret, or the password where no secret is configured.
	 */
	@Override
	public String getSecret() {
		// The key's presence decides the result, so a secret key mapped to null returns null
		// rather than the password.
		return settings.containsKey("secret") ? (String) settings.get("secret") : password;
	}

	/**
	 * A comma separated configuration value as a list, empty when the key is missing.
	 */
	private List<String> list(String key) {
		Object value = settings.get(key);
		if (value == null || value.toString().isBlank()) {
			return List.of();
		}
		// Split keeps empty entries between commas but drops trailing ones, so "a,,b," gives a, an
		// empty string, and b.
		return Arrays.stream(value.toString().split(",")).map(String::trim).collect(Collectors.toList());
	}

}
