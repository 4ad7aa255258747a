/*
 * Checked exception whose detail message is the string passed to its single constructor.
 */
package com.priverix.oauth.web.exceptions;

public class OAuthRequestException extends Exception {

    private static final long serialVersionUID = 6133224642710551241L;

    public OAuthRequestException(String exception) {
        super(exception);
    }
}
