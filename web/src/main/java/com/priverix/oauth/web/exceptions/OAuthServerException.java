package com.priverix.oauth.web.exceptions;

import java.io.IOException;

/**
 * Represents a caught OAuth Exception from the server perspective
 */
public class OAuthServerException extends Exception {
	
	public interface Forwarder {
		public void forward(String uuid) throws IOException;
	}
	
	private static final long serialVersionUID = -3674231803445362080L;
	
	/**
	 * The forwarder
	 */
	private Forwarder forwarder;

	/**
	 * Creates an instance for given Throwable cause and optional forwarder
	 * @param cause
	 * 		The Throwable cause
	 * @param forwarder
	 * 		The forwarder or null when no forwarder
	 */
	public OAuthServerException(Throwable cause, Forwarder forwarder) {
		// The message comes from the cause: cause.toString() when non-null.
		super(cause);
		this.forwarder = forwarder;
	}
	/**
	 * Checks if exception has a forwarder
	 * @return true if exception has a forwarder
	 */
	public boolean hasForwarder() {
		if(this.forwarder != null) {
			return true;
		}
		return false;
	}

	/**
	 * Forward with uuid
	 * @param uuid
	 * 		The uuid
	 * @throws IOException
	 */
	public void forward(String uuid) throws IOException {
		// With a null forwarder this throws NullPointerException, so check hasForwarder first.
		// IOException from the forwarder propagates unchanged.
		this.forwarder.forward(uuid);
	}
	
}
