// Stand-in for the mPOS SDK's hex helpers: bytes to lower-case hex (the handlers' reply codes are lower case),
// hex to bytes and hex to ASCII text.
package com.symevan.utils;

public final class StringUtils {
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private StringUtils() {
	}

	public static String convertBytesToHex(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
			out[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
		}
		return new String(out);
	}

	public static byte[] convertHexToBytes(String hex) {
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return out;
	}

	public static String covertHexToASCII(String hex) {
		return new String(convertHexToBytes(hex), java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
