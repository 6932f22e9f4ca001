/*
 * Makes MD5 and SHA-1 digests of strings through one shared helper. The result is lowercase hex,
 * 32 characters for MD5 and 40 for SHA-1.
 */
package com.priroria.framework.helpers;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {

	public static String md5(String text) {
		return digest("MD5", text);
	}

	public static String sha1(String text) {
		return digest("SHA-1", text);
	}

	/**
	 * Lowercase hex of the digest of the UTF-8 bytes.
	 */
	private static String digest(String algorithm, String text) {
		try {
			// A null text throws NullPointerException at getBytes.
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				// & 0xff turns the signed byte into 0–255, so -1 prints as "ff" rather than
				// "ffffffff". %02x pads to two digits, so 10 prints as "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
