package com.ixritec.emvprocess.utils;

import java.nio.charset.StandardCharsets;

public class ByteUtil {
    public static String bytes2HexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    public static byte[] hexString2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** Packs hex text two digits to a byte; an odd length gets a leading 0. "9F06" gives 9F 06. */
    public static byte[] ascii2Bcd(String ascii) {
        return hexString2Bytes(ascii.length() % 2 == 0 ? ascii : "0" + ascii);
    }

    public static byte[] ascii2Bytes(String ascii) {
        return ascii.getBytes(StandardCharsets.US_ASCII);
    }

    /** The bytes of a text, as text again (track data is kept as ASCII). */
    public static String fromBytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    public static String fromUtf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Big-endian value of up to four bytes. */
    public static int bytes2Int(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /** Four bytes, big-endian. */
    public static byte[] int2Bytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static String intToHexString(int value) {
        return Integer.toHexString(value).toUpperCase();
    }

    /** The hex text of a string's ASCII bytes: "00" gives "3030". */
    public static String str2HexStr(String text) {
        return bytes2HexString(text.getBytes(StandardCharsets.US_ASCII));
    }

    /** A string's ASCII bytes: "Z3" gives 5A 33. */
    public static byte[] str2HexStr2Byte(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
