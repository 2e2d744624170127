/*
 * Random bytes from one shared SecureRandom, and their lowercase hex form at two characters per
 * byte.
 */
package com.chess.util;

import java.security.SecureRandom;

public final class TokenUtils {
	private static final SecureRandom RANDOM = new SecureRandom();

	/** 16个随机字节 */
	public static byte[] randomBytes() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		return b;
	}

	public static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// Masking each nibble keeps negative bytes right: -1 gives ff.
			sb.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
		}
		return sb.toString();
	}
}
