/*
 * Runs each end-to-end job of the OAuth servlet against a fresh Sample, which activates the sample
 * components and replays requests with one shared session map. Browser steps are judged by the
 * redirect location they answer, JSON endpoints by the parsed body, and mailed or texted links by
 * what the logging side channel printed to stderr. The signIn and exchange helpers chain a form
 * login into a code exchange, so token tests start from a real authorization code.
 */
package com.priverix.oauth.web;

import static com.priverix.oauth.web.Sample.WEBAPP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * One test for each job, as a browser or a client goes through the servlet.
 */
class JobsTest {

	/**
	 * Rebuilt before every test, so each test starts with an empty session map, an empty log
	 * buffer and newly activated components.
	 */
	private Sample sample;

	@BeforeEach
	void start() throws Exception {
		sample = new Sample();
	}

	private String signIn(String username, String password) throws Exception {
		// Returns the code parameter of the login redirect, or null when login answered a page
		// without one, such as the login page with an error or the add-application page.
		return sample.post("/login", WEBAPP, "username=" + username + "&password=" + password).parameter("code");
	}

	private JsonNode exchange(String code) throws Exception {
		// The redirect URL is not in the body but comes from the WEBAPP query, which send merges
		// with the body into one parameter map.
		return sample.post("/token", WEBAPP, "grant_type=authorization_code&client_secret=webapp-secret&code=" + code).json();
	}

	@Test
	void initializeShowsTheAskedPage() throws Exception {
		// Without initialize_method the login page is expected, with the incoming query copied
		// verbatim and a trailing "&" added.
		assertEquals("/auth/login.html?" + WEBAPP + "&", sample.get(null, WEBAPP).location);
		assertTrue(sample.get(null, WEBAPP + "&initialize_method=register").location.startsWith("/auth/register.html?"));
		assertTrue(sample.get(null, WEBAPP + "&initialize_method=password_forgot").location.startsWith("/auth/password-forgot.html?"));
	}

	@Test
	void loginRedirectsWithACode() throws Exception {
		// The username is sent with a capital first letter, and the test still expects a code back
		// at the client's redirect URL.
		Sample.Answer answer = sample.post("/login", WEBAPP, "username=Alice@example.com&password=Secret123");
		assertTrue(answer.location.startsWith("http://localhost:9000/cb?code="), answer.location);
	}

	@Test
	void acceptScopeGrantsTheCheckedScopes() throws Exception {
		// Email and newsletter are asked for together; the first login must stop at the
		// accept-scope page because neither was accepted before.
		String query = WEBAPP + "&scope=email,newsletter";
		assertTrue(sample.post("/login", query, "username=alice@example.com&password=Secret123").location.startsWith("/auth/accept-scope.html?"));
		// Only the email box is checked, so newsletter is left out; the same query carries the
		// client and scopes into the accept step.
		String code = sample.post("/accept-scope", query, "email=on").parameter("code");
		String granted = exchange(code).get("scope").toString();
		// Expects exactly the checked email scope plus the client's required profile scope, in
		// either order, since completeLogin gathers them in a HashSet.
		assertTrue(granted.matches("\\[\"(email|profile)\",\"(email|profile)\"\\]"), granted);
	}

	@Test
	void addApplicationLetsTheUserSignIn() throws Exception {
		// The helpdesk user is expected to lack the webapp application, so login leads to
		// add-application instead of a code; the session kept there lets the empty add-application
		// post finish with a code.
		assertTrue(sample.post("/login", WEBAPP, "username=helpdesk@example.com&password=Helpdesk123").location.startsWith("/auth/add-application.html?"));
		assertNotNull(sample.post("/add-application", WEBAPP, "").parameter("code"));
		assertNotNull(signIn("helpdesk@example.com", "Helpdesk123"));
	}

	@Test
	void clientInfoListsTheScopes() throws Exception {
		JsonNode info = sample.get("/client-info", "client_id=webapp&scope=email").json();
		assertEquals("webapp", info.get("client_id").asText());
		// Expects the required profile scope first with optional false, then the requested email
		// scope with optional true.
		assertEquals("[{\"id\":\"profile\",\"optional\":false},{\"id\":\"email\",\"optional\":true}]", info.get("scopes").toString());
	}

	@Test
	void registerSendsAnActivationLink() throws Exception {
		Sample.Answer answer = sample.post("/register", WEBAPP, "username=bob@example.com&password=Bobsecret1&password-repeat=Bobsecret1");
		assertTrue(answer.location.startsWith("/auth/register-confirmed.html?"));
		// The host comes from createAbsolute on the request URL that Sample builds on
		// localhost:8080; the link repeats the original query before the token.
		assertTrue(sample.lastSent().startsWith("http://localhost:8080/oauth/activate?" + WEBAPP + "&token="), sample.logged());
	}

	@Test
	void activateLetsTheRegisteredUserSignIn() throws Exception {
		sample.post("/register", WEBAPP, "username=bob@example.com&password=Bobsecret1&password-repeat=Bobsecret1");
		assertTrue(sample.get("/activate", sample.lastSentQuery()).location.startsWith("/auth/activate-success.html?"));
		// After activation the new user has no webapp application yet, so the expected answer is
		// add-application, not a code.
		assertTrue(sample.post("/login", WEBAPP, "username=bob@example.com&password=Bobsecret1").location.startsWith("/auth/add-application.html?"));
	}

	@Test
	void passwordForgotSendsAResetLink() throws Exception {
		assertTrue(sample.post("/password-forgot", WEBAPP, "username=alice@example.com").location.startsWith("/auth/password-forgot-sent.html?"));
		// The reset link points at the static reset page under /auth, not at the servlet, and
		// keeps the client query.
		assertTrue(sample.lastSent().startsWith("http://localhost:8080/auth/password-reset.html?" + WEBAPP + "&token="), sample.logged());
	}

	@Test
	void passwordResetSetsTheNewPassword() throws Exception {
		sample.post("/password-forgot", WEBAPP, "username=alice@example.com");
		String query = sample.lastSentQuery();
		assertTrue(sample.post("/password-reset", query, "password=Newsecret1&password-repeat=Newsecret1").location.startsWith("/auth/password-reset-confirm.html?"));
		assertNotNull(signIn("alice@example.com", "Newsecret1"));
		// The old password must now fail; stripping the query leaves only the page path to
		// compare.
		assertEquals("/auth/login.html", sample.post("/login", WEBAPP, "username=alice@example.com&password=Secret123").location.replaceAll("\\?.*", ""));
	}

	@Test
	void tokenServesTheThreeGrants() throws Exception {
		JsonNode tokens = exchange(signIn("alice@example.com", "Secret123"));
		assertEquals(3600, tokens.get("expires_in").asInt());
		// Only profile is granted because no optional scope was asked for and profile is the
		// client's required one.
		assertEquals("[\"profile\"]", tokens.get("scope").toString());
		JsonNode refreshed = sample.post("/token", "client_id=webapp", "grant_type=refresh_token&client_secret=webapp-secret&refresh_token=" + tokens.get("refresh_token").asText()).json();
		assertNotNull(refreshed.get("access_token"));
		// The password grant is sent without a client secret and must still return a refresh
		// token.
		JsonNode password = sample.post("/token", "client_id=webapp", "grant_type=password&username=alice@example.com&password=Secret123").json();
		assertNotNull(password.get("refresh_token"), password.toString());
		// The refresh token must not appear anywhere in the captured stderr log.
		assertFalse(sample.logged().contains(password.get("refresh_token").asText()));
	}

	@Test
	void logoutRevokesTheTokens() throws Exception {
		JsonNode tokens = sample.post("/token", "client_id=webapp", "grant_type=password&username=alice@example.com&password=Secret123").json();
		// Logout is called with the access token, yet the test expects it to revoke the matching
		// refresh token too.
		Sample.Answer answer = sample.post("/logout", "client_id=webapp", "token=" + tokens.get("access_token").asText());
		assertEquals("{\"success\":true}", answer.json().toString());
		Sample.Answer refresh = sample.post("/token", "client_id=webapp", "grant_type=refresh_token&client_secret=webapp-secret&refresh_token=" + tokens.get("refresh_token").asText());
		assertEquals(400, refresh.status);
		// A second logout with the same access token must fail with 400, so the token is gone
		// after the first.
		assertEquals(400, sample.post("/logout", "client_id=webapp", "token=" + tokens.get("access_token").asText()).status);
	}

	@Test
	void oneTimePasswordRegistersThenSendsACode() throws Exception {
		// %2B decodes to a plus sign in send, so the servlet sees the address with its leading
		// plus.
		String query = WEBAPP + "&id=carol&address=%2B31600000000";
		// The first call for an unknown id answers tokens directly as JSON instead of sending a
		// code.
		JsonNode tokens = sample.get("/onetimepassword", query).json();
		assertNotNull(tokens.get("access_token"));
		// The second call for the same id redirects to the otp page and logs a code message on the
		// side channel.
		assertTrue(sample.get("/onetimepassword", query).location.startsWith("/auth/otp.html?"));
		assertTrue(sample.logged().contains("To +31600000000 for webapp: activate with "), sample.logged());
	}

	@Test
	void oneTimePasswordActivateRedirectsWithTokens() throws Exception {
		String query = WEBAPP + "&id=carol&address=%2B31600000000";
		sample.get("/onetimepassword", query);
		sample.get("/onetimepassword", query);
		// Uses the code from the last logged message; the answer must redirect with the tokens in
		// the query string.
		Sample.Answer answer = sample.get("/onetimepassword-activate", query + "&code=" + sample.lastSent());
		assertTrue(answer.location.startsWith("http://localhost:9000/cb?access_token="), answer.location);
		assertEquals("3600", answer.parameter("expires_in"));
		sample.post("/register", WEBAPP, "username=bob@example.com&password=Bobsecret1&password-repeat=Bobsecret1");
		// The registration link is cut down to its token, which is then offered as a
		// one-time-password code for the newly registered user with a new address.
		String code = sample.lastSent().replaceAll(".*token=", "");
		answer = sample.get("/onetimepassword-activate", WEBAPP + "&id=bob@example.com&address=%2B31600000001&code=" + code);
		assertTrue(answer.location.startsWith("http://localhost:9000/cb?access_token="), answer.location);
	}
}
