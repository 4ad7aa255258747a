/*
 * An OAuthUser with an activation state, linked applications, a password hash and a side-channel
 * address.
 */
package com.priverix.oauth.api;

public interface User extends OAuthUser {

	boolean isActivated();

	boolean hasApplication(String applicationId);

	String getPasswordHash();

	String getSideChannelAddress();
}
