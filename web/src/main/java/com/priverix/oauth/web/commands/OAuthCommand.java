/*
 * Contract for request commands: one execute step that may throw I/O, servlet or invalid-request
 * errors.
 */
package com.priverix.oauth.web.commands;

import com.priverix.oauth.web.exceptions.OAuthInvalidRequestException;

import java.io.IOException;

import jakarta.servlet.ServletException;

public interface OAuthCommand {
	public void execute() throws IOException, ServletException, OAuthInvalidRequestException;
}
