/*
 * Stand-in for the e-mail/SMS side channel, which can't be reached here: it delivers nothing and
 * writes each message, its recipient and its link or code to the log instead.
 */
package com.priverix.oauth.stubs;

import com.priverix.oauth.api.Client;
import com.priverix.oauth.api.SideChannel;
import com.priverix.oauth.api.SideChannelFactory;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(name = "priverix.oauth.sidechannel.log", configurationPolicy = ConfigurationPolicy.REQUIRE, immediate = true)
public class LogSideChannel implements SideChannel {

	private static final Logger logger = LoggerFactory.getLogger(LogSideChannel.class);

	@Activate
	public void activate() {
		SideChannelFactory.setInstance(this);
	}

	@Override
	public void secureTransferActivationLink(Client client, String address, String activationLink) {
		logger.info("To {} for {}: activate with {}", address, client.getClientId(), activationLink);
	}

	@Override
	public void secureTransferPasswordResetLink(Client client, String username, String passwordResetLink) {
		logger.info("To {} for {}: reset your password at {}", username, client.getClientId(), passwordResetLink);
	}

	@Override
	public void secureInformRegistrationAttempt(Client client, String username) {
		logger.info("To {} for {}: someone tried to register this address again", username, client.getClientId());
	}
}
