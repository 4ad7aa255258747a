/*
 * Signals a rejected redirect URI as a kind of invalid-request error, handing its description
 * straight to the parent constructor.
 */
package com.priverix.oauth.web.exceptions;

public class OAuthInvalidRedirectURIException extends OAuthInvalidRequestException {

    private static final long serialVersionUID = -8916746628180874026L;

    public OAuthInvalidRedirectURIException(String errorDescription) {
        super(errorDescription);
    }

}
