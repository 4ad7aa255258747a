package com.priverix.oauth.api;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Hashes passwords with a random salt and checks a password against a user's stored hash.
 */
public final class PasswordHasher {

	private static final String ALGORITHM = "PBKDF2WithHmacSHA256";
	private static final int ITERATIONS = 65536;
	private static final int KEY_BITS = 256;
	private static final int SALT_BYTES = 16;

	private PasswordHasher() {
	}

	/**
	 * @return a new random salt and the PBKDF2 hash of the password with it, as base64 salt:hash
	 */
	public static String hash(String password) {
		byte[] salt = new byte[SALT_BYTES];
		new SecureRandom().nextBytes(salt);
		Base64.Encoder encoder = Base64.getEncoder();
		return encoder.encodeToString(salt) + ":" + encoder.encodeToString(pbkdf2(password, salt));
	}

	/**
	 * @return true when the user exists, has a password hash and the password gives that hash
	 */
	public static boolean verify(User user, String password) {
		if (user == null || user.getPasswordHash() == null) {
			return false;
		}
		String[] saltAndHash = user.getPasswordHash().split(":");
		Base64.Decoder decoder = Base64.getDecoder();
		return saltAndHash.length == 2 && MessageDigest.isEqual(decoder.decode(saltAndHash[1]),
				pbkdf2(password, decoder.decode(saltAndHash[0])));
	}

	private static byte[] pbkdf2(String password, byte[] salt) {
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_BITS);
			return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(ALGORITHM + " is not available", e);
		}
	}
}
