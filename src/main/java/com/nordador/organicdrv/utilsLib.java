/*
 * Converts between hex text and byte arrays, two hex digits per byte with the high nibble first,
 * and always writes upper-case digits.
 */
package com.nordador.organicdrv;

public class utilsLib {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	public static byte[] HexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		// An odd-length string leaves its last character unread, so "ABC" gives the single byte
		// 0xAB.
		for (int i = 0; i < len - 1; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	public static String ByteArrayToHexString(byte[] bytes) {
		return ByteArrayToHexString(bytes, 0, bytes.length);
	}

	public static String ByteArrayToHexString(byte[] bytes, int offset, int length) {
		char[] out = new char[length * 2];
		for (int i = 0; i < length; i++) {
			// The 0xFF mask keeps negative bytes in 0..255, so (byte) 0xFE becomes 254 and prints
			// as "FE".
			int v = bytes[offset + i] & 0xFF;
			out[i * 2] = HEX_DIGITS[v >>> 4];
			out[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
		}
		return new String(out);
	}
}
