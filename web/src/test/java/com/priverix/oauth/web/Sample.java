/*
 * Builds the sample deployment in-process and plays a browser against it. The constructor
 * activates the scope, client, user, helpdesk token and token store components from the .cfg files
 * under ../runtime/load, then sends stderr into a buffer where the logging side channel's messages
 * can be read back. Each send builds a Mockito request and response over the given query and form
 * body, runs OAuthServlet.service once, and records the status, redirect location and body in an
 * Answer. One session map backs the HttpSession of every request from the same Sample, so steps
 * that rely on the session see what earlier steps stored.
 */
package com.priverix.oauth.web;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.priverix.oauth.impl.ScopeImpl;
import com.priverix.oauth.impl.ServiceClientRegistration;
import com.priverix.oauth.impl.SimpleActivationTokenStore;
import com.priverix.oauth.impl.SimpleAuthorizationStore;
import com.priverix.oauth.impl.SimpleClientStore;
import com.priverix.oauth.impl.SimpleEmailPasswordResetter;
import com.priverix.oauth.impl.SimpleHelpdeskToken;
import com.priverix.oauth.impl.SimpleHelpdeskTokenStore;
import com.priverix.oauth.impl.SimpleOAuthUser;
import com.priverix.oauth.impl.SimplePasswordResetTokenStore;
import com.priverix.oauth.impl.SimpleRefreshTokenStore;
import com.priverix.oauth.impl.SimpleScopeAcceptanceStore;
import com.priverix.oauth.impl.SimpleScopeStore;
import com.priverix.oauth.impl.SimpleTokenStore;
import com.priverix.oauth.impl.SimpleUserAuthenticator;
import com.priverix.oauth.stubs.LogSideChannel;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The components activated with the sample configuration of runtime/load and joined as DS joins
 * them, and a browser that keeps its session and sends requests through the servlet.
 */
class Sample {

	/**
	 * Client id and redirect URL that most tests use; the tests expect this URL to be allowed for
	 * webapp.
	 */
	static final String WEBAPP = "client_id=webapp&redirect_url=http://localhost:9000/cb";

	/**
	 * Backs every HttpSession made by send, so an attribute set in one request, like the
	 * OAuthSession from keepInSession, is read by the next.
	 */
	private final Map<String, Object> session = new HashMap<>();
	/**
	 * Receives stderr once the constructor ends, so it holds only what requests logged.
	 */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();

	/** What one request answered. */
	static class Answer {
		/**
		 * Only setStatus and sendError change it, so a redirect keeps 200.
		 */
		int status = 200;
		String location;
		final StringWriter body = new StringWriter();

		JsonNode json() throws IOException {
			return new ObjectMapper().readTree(body.toString());
		}

		/** @return the value of the parameter in the redirect location */
		String parameter(String name) {
			// Finds the first name= after ? or & and takes the text up to the next &; for
			// "/cb?code=ab%2Bc&x=1" and name "code" it returns "ab+c". Location must be non-null,
			// since Pattern.matcher throws on null input.
			Matcher matcher = Pattern.compile("[?&]" + name + "=([^&]*)").matcher(location);
			return matcher.find() ? URLDecoder.decode(matcher.group(1), StandardCharsets.UTF_8) : null;
		}
	}

	static Map<String, Object> configuration(String name) throws IOException {
		Properties properties = new Properties();
		// Relative to the working directory, so the tests must run from the web module for
		// ../runtime/load to resolve.
		try (Reader reader = Files.newBufferedReader(Path.of("../runtime/load", name + ".cfg"))) {
			properties.load(reader);
		}
		Map<String, Object> settings = new HashMap<>();
		// Copies the string keys and values into a Map<String, Object>, the form the activate
		// methods take.
		properties.forEach((key, value) -> settings.put((String) key, value));
		return settings;
	}

	/** Activates every configured component of the sample; the side channel logs to this sample. */
	Sample() throws IOException {
		SimpleScopeStore scopes = new SimpleScopeStore();
		scopes.activate();
		for (String id : new String[] { "profile", "email", "newsletter" }) {
			ScopeImpl scope = new ScopeImpl();
			// Each scope, client and user reads its own .cfg file, named by the id in the loop,
			// before being added to its store.
			scope.activate(configuration("priverix.oauth.scope-" + id));
			scopes.addScope(scope);
		}
		SimpleClientStore clients = new SimpleClientStore();
		clients.activate();
		for (String id : new String[] { "webapp", "backoffice" }) {
			ServiceClientRegistration client = new ServiceClientRegistration();
			client.activate(configuration("priverix.oauth.service.clientregistration-" + id));
			clients.addClient(client);
		}
		SimpleUserAuthenticator users = new SimpleUserAuthenticator();
		users.activate();
		for (String id : new String[] { "alice", "helpdesk" }) {
			SimpleOAuthUser user = new SimpleOAuthUser();
			user.activate(configuration("priverix.oauth.user.simple-" + id));
			users.addUser(user);
		}
		SimpleHelpdeskTokenStore helpdesk = new SimpleHelpdeskTokenStore();
		helpdesk.activate();
		SimpleHelpdeskToken token = new SimpleHelpdeskToken();
		token.activate(configuration("priverix.oauth.helpdesktoken.simple-alice"));
		helpdesk.addToken(token);
		new SimpleTokenStore().activate();
		new SimpleAuthorizationStore().activate();
		new SimpleRefreshTokenStore().activate(configuration("priverix.oauth.refreshtokenstore.simple"));
		new SimpleActivationTokenStore().activate(configuration("priverix.oauth.activationtokenstore.simple"));
		new SimplePasswordResetTokenStore().activate(configuration("priverix.oauth.passwordresettokenstore.simple"));
		new SimpleScopeAcceptanceStore().activate();
		new SimpleEmailPasswordResetter().activate();
		new LogSideChannel().activate();
		// Set last, with autoflush, so activation output stays out of the log and each logged line
		// is readable at once.
		System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
	}

	/** @return the link or the code that the side channel sent last */
	String lastSent() {
		// Keeps the last match, so the newest message wins; for "activate with X" or "password at
		// Y" it returns X or Y, and null if nothing was sent.
		Matcher matcher = Pattern.compile("(?:activate with|password at) (\\S+)").matcher(logged());
		String sent = null;
		while (matcher.find()) {
			sent = matcher.group(1);
		}
		return sent;
	}

	/** @return the query string of the link that the side channel sent last */
	String lastSentQuery() {
		// The greedy .* removes everything through the last ?, leaving just the query; it throws
		// when nothing was sent, as lastSent then returns null.
		return lastSent().replaceAll(".*\\?", "");
	}

	String logged() {
		return log.toString(StandardCharsets.UTF_8);
	}

	Answer get(String path, String query) throws Exception {
		return send("GET", path, query, "");
	}

	Answer post(String path, String query, String body) throws Exception {
		return send("POST", path, query, body);
	}

	/** Sends a request with the query string and the form body through the servlet. */
	Answer send(String method, String path, String query, String body) throws Exception {
		Map<String, String> parameters = new HashMap<>();
		// Query and body are merged, and a body field replaces a query field of the same name
		// because it is put later; pieces without = are dropped.
		for (String pair : (query + "&" + body).split("&")) {
			String[] nameAndValue = pair.split("=", 2);
			if (nameAndValue.length == 2) {
				// Only values are decoded, so names must be sent already plain.
				parameters.put(nameAndValue[0], URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8));
			}
		}
		HttpSession httpSession = mock(HttpSession.class);
		when(httpSession.getAttribute(anyString())).thenAnswer(call -> session.get(call.getArgument(0, String.class)));
		doAnswer(call -> session.put(call.getArgument(0), call.getArgument(1))).when(httpSession).setAttribute(anyString(), any());
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getMethod()).thenReturn(method);
		when(request.getPathInfo()).thenReturn(path);
		when(request.getQueryString()).thenReturn(query);
		when(request.getParameter(anyString())).thenAnswer(call -> parameters.get(call.getArgument(0, String.class)));
		when(request.getSession()).thenReturn(httpSession);
		// getSession(false) returns the session only once something is stored in it, like a first
		// visit without a session cookie.
		when(request.getSession(anyBoolean())).thenAnswer(call -> call.getArgument(0, Boolean.class) || !session.isEmpty() ? httpSession : null);
		String uri = "/oauth" + (path == null ? "" : path);
		when(request.getRequestURI()).thenReturn(uri);
		when(request.getRequestURL()).thenReturn(new StringBuffer("http://localhost:8080" + uri));
		Answer answer = new Answer();
		HttpServletResponse response = mock(HttpServletResponse.class);
		when(response.getWriter()).thenReturn(new PrintWriter(answer.body, true));
		// Stores the redirect target verbatim, with no host added.
		doAnswer(call -> answer.location = call.getArgument(0)).when(response).sendRedirect(anyString());
		doAnswer(call -> answer.status = call.getArgument(0)).when(response).setStatus(anyInt());
		doAnswer(call -> answer.status = call.getArgument(0)).when(response).sendError(anyInt(), anyString());
		// Calls service directly, so every method reaches the command and any method check, like
		// the 405 on GET /login, comes from the commands.
		new OAuthServlet().service(request, response);
		return answer;
	}
}
