/*
 * Hashes a password into 32 lower-case hex characters, two per digest byte.
 */
package com.calderio.tax.data;

import java.security.MessageDigest;

/**
 * Encodes a password before it is sent: lower-case MD5 hex of its UTF-8 bytes.
 */
public final class PasswordEncoder {
	private PasswordEncoder() {
	}

	public static String encode(String plain) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking gives 0..255, so each byte prints as exactly two digits; for example, -1
				// becomes ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are both required on every Java platform, so these branches are
			// treated as impossible.
			throw new AssertionError(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
}
