package com.priverix.oauth.web.exceptions;

/**
 * A request that is malformed or names values the client may not use; answered with Bad request (400).
 */
public class OAuthInvalidRequestException extends OAuthClientException {

    private static final long serialVersionUID = 2511936084424725373L;

    public OAuthInvalidRequestException(String errorDescription) {
        super(errorDescription);
    }

}
