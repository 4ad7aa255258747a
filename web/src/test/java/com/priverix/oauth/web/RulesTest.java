/*
 * Checks the refusals and rules the jobs rest on, each through a fresh Sample that replays
 * requests against the servlet. Most assertions compare one string built by error, which joins the
 * status with either the error parameter of a redirect or the JSON body of a client error. Several
 * tests run steps in a set order, because a used or replaced code, token or password changes what
 * the next request gets.
 */
package com.priverix.oauth.web;

import static com.priverix.oauth.web.Sample.WEBAPP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priverix.oauth.api.UserAuthenticator;
import com.priverix.oauth.api.UserAuthenticatorFactory;
import com.priverix.oauth.impl.SimpleActivationTokenStore;
import com.priverix.oauth.impl.SimpleOAuthUser;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The checks the jobs rest on: the client and its redirect URL, the token endpoint, sign-in,
 * the tokens sent by the side channel and the password rules.
 */
class RulesTest {

	/**
	 * Ends before the repeated password, so each test appends a matching or differing repeat.
	 */
	private static final String REGISTER = "username=bob@example.com&password=Bobsecret1&password-repeat=";

	private Sample sample;

	@BeforeEach
	void start() throws Exception {
		sample = new Sample();
	}

	private String error(Sample.Answer answer) {
		// A redirect leaves status at its default 200, since sendRedirect only records the
		// location; for example a refused client yields "400 {\"error\":\"Missing client_id\"}"
		// and a page error "200 INVALID_LOGIN".
		return answer.status + " " + (answer.location != null ? answer.parameter("error") : answer.body);
	}

	private String token(String body) throws Exception {
		// Puts client_id in the query and leaves grant type, secret and other fields to the body.
		return error(sample.post("/token", "client_id=webapp", body));
	}

	@Test
	void clientAndRedirectUrlAreChecked() throws Exception {
		// A null path with no query at all must be refused before any other check, as a missing
		// client.
		assertEquals("400 {\"error\":\"Missing client_id\"}", error(sample.get(null, "")));
		assertEquals("400 {\"error\":\"Unknown client_id: nobody\"}", error(sample.get(null, "client_id=nobody")));
		// A redirect URL not configured for the client is refused with 400 rather than followed.
		assertEquals("400 {\"error\":\"Invalid redirect_url: http://evil.example/cb\"}",
				error(sample.get(null, "client_id=webapp&redirect_url=http://evil.example/cb")));
		assertEquals("400 {\"error\":\"Unknown scope: contacts\"}", error(sample.get(null, WEBAPP + "&scope=contacts")));
		// Without a redirect_url the backoffice client still gets the login page, with just its
		// client_id copied.
		assertEquals("/auth/login.html?client_id=backoffice&", sample.get(null, "client_id=backoffice").location);
		// GET on a form endpoint answers 405 with a JSON error, even with every form field
		// present.
		assertEquals("405 {\"error\":\"Only POST is supported\"}", error(sample.get("/login", WEBAPP + "&username=a&password=b")));
		assertEquals("400 {\"error\":\"unknown path: /nothing\"}", error(sample.get("/nothing", WEBAPP)));
	}

	@Test
	void tokenEndpointRefusesWrongGrants() throws Exception {
		String code = sample.post("/login", WEBAPP, "username=alice@example.com&password=Secret123").parameter("code");
		String grant = "grant_type=authorization_code&redirect_url=http://localhost:9000/cb&code=" + code;
		// The wrong secret and the wrong redirect URL come first on purpose: the 200 that follows
		// shows neither refusal used up the code.
		assertEquals("400 {\"error\":\"Invalid secret\"}", token(grant + "&client_secret=wrong"));
		assertEquals("400 {\"error\":\"Invalid redirect_url parameter\"}",
				token("grant_type=authorization_code&redirect_url=http://localhost:9000/other&client_secret=webapp-secret&code=" + code));
		assertEquals(200, sample.post("/token", "client_id=webapp", grant + "&client_secret=webapp-secret").status);
		// Replaying the same code after its successful exchange must be refused.
		assertEquals("400 {\"error\":\"Invalid code\"}", token(grant + "&client_secret=webapp-secret"));
		assertEquals("400 {\"error\":\"The client does not allow grant type: password\"}", error(sample.post("/token",
				"client_id=backoffice", "grant_type=password&username=alice@example.com&password=Secret123")));
		assertEquals("400 {\"error\":\"Invalid login\"}", token("grant_type=password&username=alice@example.com&password=wrong"));
		assertEquals("400 {\"error\":\"User doesn't have the application\"}",
				token("grant_type=password&username=helpdesk@example.com&password=Helpdesk123"));
	}

	@Test
	void refreshTokenIsUsedOnce() throws Exception {
		String refresh = sample.post("/token", "client_id=webapp", "grant_type=password&username=alice@example.com&password=Secret123")
				.json().get("refresh_token").asText();
		String grant = "grant_type=refresh_token&client_secret=webapp-secret&refresh_token=" + refresh;
		assertEquals(200, sample.post("/token", "client_id=webapp", grant).status);
		// The same refresh token sent a second time must be refused, so each refresh token works
		// once.
		assertTrue(token(grant).startsWith("400 {\"error\":\"The provided refresh token is invalid"));
	}

	@Test
	void signInRefusesWrongUsers() throws Exception {
		Sample.Answer wrong = sample.post("/login", WEBAPP, "username=alice@example.com&password=wrong");
		// A wrong password and, below, an unknown username both give INVALID_LOGIN, so the page
		// cannot tell them apart.
		assertEquals("INVALID_LOGIN", wrong.parameter("error"));
		// The uuid parameter travels with the error page redirect.
		assertNotNull(wrong.parameter("uuid"));
		assertEquals("INVALID_LOGIN", sample.post("/login", WEBAPP, "username=nobody@example.com&password=Secret123").parameter("error"));
		// The same valid credentials fail for backoffice, where this user is expected not to sign
		// in.
		assertEquals("INVALID_LOGIN", sample.post("/login", "client_id=backoffice", "username=alice@example.com&password=Secret123").parameter("error"));
	}

	@Test
	void unactivatedUserGetsANewActivationLink() throws Exception {
		sample.post("/register", WEBAPP, REGISTER + "Bobsecret1");
		String first = sample.lastSentQuery();
		Sample.Answer answer = sample.post("/login", WEBAPP, "username=bob@example.com&password=Bobsecret1");
		// Signing in before activation sends a new link and reports it in the error.
		assertEquals("NOT_ACTIVATED_ACTIVATION_RESENT", answer.parameter("error"));
		assertNotEquals(first, sample.lastSentQuery());
		// The first link must stop working once the newer one has been sent.
		assertEquals("TOKEN_EXPIRED", sample.get("/activate", first).parameter("error"));
		assertTrue(sample.get("/activate", sample.lastSentQuery()).location.startsWith("/auth/activate-success.html?"));
	}

	@Test
	void helpdeskSignsInOnceWithItsOwnPassword() throws Exception {
		// The helpdesk token's password is expected to sign this user in once and then be spent,
		// hence INVALID_LOGIN on the second try.
		assertNotNull(sample.post("/login", WEBAPP, "username=alice@example.com&password=Helpdesk123").parameter("code"));
		assertEquals("INVALID_LOGIN", sample.post("/login", WEBAPP, "username=alice@example.com&password=Helpdesk123").parameter("error"));
	}

	@Test
	void secondRegistrationOnlyInformsTheUser() throws Exception {
		assertTrue(sample.post("/register", WEBAPP, "username=alice@example.com&password=Other1234&password-repeat=Other1234")
				.location.startsWith("/auth/register-confirmed.html?"));
		assertTrue(sample.logged().contains("To alice@example.com for webapp: someone tried to register this address again"));
		// The existing password must be untouched by the second registration.
		assertNotNull(sample.post("/login", WEBAPP, "username=alice@example.com&password=Secret123").parameter("code"));
		// Registering through backoffice is expected to fail with the GENERIC error.
		assertEquals("GENERIC", sample.post("/register", "client_id=backoffice", REGISTER + "Bobsecret1").parameter("error"));
	}

	@Test
	void expiredOrReusedTokensAreRefused() throws Exception {
		// Activates an activation token store with a negative ttl, so a new activation token is
		// expected to be expired as soon as it is made.
		new SimpleActivationTokenStore().activate(Map.of("ttl", "-1"));
		sample.post("/register", WEBAPP, REGISTER + "Bobsecret1");
		assertEquals("TOKEN_EXPIRED", sample.get("/activate", sample.lastSentQuery()).parameter("error"));
		sample.post("/password-forgot", WEBAPP, "username=alice@example.com");
		String query = sample.lastSentQuery();
		String passwords = "password=Newsecret1&password-repeat=Newsecret1";
		// The reset store keeps its sample configuration, so the first reset succeeds and no error
		// parameter appears.
		assertNull(sample.post("/password-reset", query, passwords).parameter("error"));
		// Reusing the same reset link must then fail as TOKEN_EXPIRED.
		assertEquals("TOKEN_EXPIRED", sample.post("/password-reset", query, passwords).parameter("error"));
		String otp = WEBAPP + "&id=carol&address=%2B31600000000";
		sample.get("/onetimepassword", otp);
		// A wrong one-time-password code answers a 400 JSON error rather than a page redirect.
		assertEquals("400 {\"error\":\"Unauthorized\"}", error(sample.get("/onetimepassword-activate", otp + "&code=wrong")));
	}

	@Test
	void passwordRulesAreChecked() throws Exception {
		// "short" is five characters, under the eight that isValidPassword needs, so it fails even
		// though both fields match.
		assertEquals("PASSWORD_INVALID", sample.post("/register", WEBAPP, "username=bob@example.com&password=short&password-repeat=short").parameter("error"));
		assertEquals("PASSWORD_DONT_MATCH", sample.post("/register", WEBAPP, REGISTER + "Bobsecret2").parameter("error"));
		// "bob" has no @ and dot part, so it fails the isValidUsername pattern.
		assertEquals("USERNAME_INVALID", sample.post("/register", WEBAPP, "username=bob&password=Bobsecret1&password-repeat=Bobsecret1").parameter("error"));
		// None of the refused registrations may have created the user.
		assertEquals("INVALID_LOGIN", sample.post("/login", WEBAPP, "username=bob@example.com&password=Bobsecret1").parameter("error"));
		sample.post("/password-forgot", WEBAPP, "username=alice@example.com");
		String query = sample.lastSentQuery();
		assertEquals("PASSWORD_INVALID", sample.post("/password-reset", query, "password=short&password-repeat=short").parameter("error"));
		assertEquals("PASSWORD_DONT_MATCH", sample.post("/password-reset", query, "password=Newsecret1&password-repeat=Newsecret2").parameter("error"));
	}

	@Test
	void passwordHashIsSaltedAndVerified() throws Exception {
		String hash = OAuthServlet.hashPassword("Secret123");
		// Two hashes of the same password must differ, as each uses a new salt.
		assertNotEquals(hash, OAuthServlet.hashPassword("Secret123"));
		SimpleOAuthUser user = new SimpleOAuthUser();
		user.activate(Map.of("user.username", "dave@example.com", "user.password", hash));
		assertTrue(OAuthServlet.verifyPassword(user, "Secret123"));
		assertFalse(OAuthServlet.verifyPassword(user, "Secret124"));
		// A user with no configured password hash and a null user must both fail verification.
		assertFalse(OAuthServlet.verifyPassword(new SimpleOAuthUser(), "Secret123"));
		assertFalse(OAuthServlet.verifyPassword(null, "Secret123"));
		UserAuthenticator users = UserAuthenticatorFactory.getInstance();
		assertNotNull(users.getUser("alice@example.com", "Secret123", "priverix"));
		// Expects no user for a password that does not match the stored one.
		assertNull(users.getUser("alice@example.com", "TESTING", "priverix"));
	}
}
