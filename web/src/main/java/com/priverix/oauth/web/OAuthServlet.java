package com.priverix.oauth.web;

import com.priverix.oauth.api.PasswordHasher;
import com.priverix.oauth.api.User;
import com.priverix.oauth.web.commands.OAuthCommandFactory;
import com.priverix.oauth.web.exceptions.OAuthClientException;
import com.priverix.oauth.web.exceptions.OAuthServerException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.Servlet;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.UUID;

import org.osgi.service.component.annotations.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the command for the path under /oauth. A client error answers its status and its message
 * as JSON; a server error is logged under a new uuid and forwarded with it, or answers 500.
 */
@Component(service = Servlet.class, property = "osgi.http.whiteboard.servlet.pattern=/oauth/*")
public class OAuthServlet extends HttpServlet {

	private static final long serialVersionUID = 4052323981318207245L;

	private static final Logger logger = LoggerFactory.getLogger(OAuthServlet.class);

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			OAuthCommandFactory.create(request.getPathInfo(), request, response).execute();
		} catch (OAuthClientException e) {
			response.setStatus(e.getStatusCode());
			response.setContentType("application/json");
			ObjectMapper mapper = new ObjectMapper();
			mapper.writeValue(response.getWriter(), mapper.createObjectNode().put("error", e.getMessage()));
		} catch (OAuthServerException e) {
			String uuid = UUID.randomUUID().toString();
			logger.error("Server error {}", uuid, e);
			if (e.hasForwarder()) {
				e.forward(uuid);
			} else {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Server error " + uuid);
			}
		}
	}

	/**
	 * @return a new random salt and the PBKDF2 hash of the password with it, as base64 salt:hash
	 */
	public static String hashPassword(String password) {
		return PasswordHasher.hash(password);
	}

	/**
	 * @return true when the user exists, has a password hash and the password gives that hash
	 */
	public static boolean verifyPassword(User user, String password) {
		return PasswordHasher.verify(user, password);
	}
}
