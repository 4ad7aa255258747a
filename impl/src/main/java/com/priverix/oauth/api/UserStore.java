/*
 * Tenant-scoped user records: lookup, registration with an already hashed password such as
 * PasswordHasher.hash gives, activation through an ActivationToken, and updates of applications,
 * password hash and side-channel address.
 */
package com.priverix.oauth.api;

public interface UserStore {

	User find(String tenant, String username);

	void register(String tenant, String username, String hashedPassword, Client client);

	void activate(String tenant, ActivationToken activationToken);

	void addApplication(String tenant, User user, String applicationId);

	void updatePassword(String tenant, User user, String hashedPassword);

	void updateSideChannelAddress(String tenant, User user, String sideChannelAddress);
}
