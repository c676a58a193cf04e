// Stand-in for the EMV SDK's byte helpers that EMVCallbackHelper calls.
package sdk4.jalrarix.libemvbinder.utils;

import java.nio.charset.StandardCharsets;

public class ByteUtil {
    public static String bytes2HexString(byte[] bytes) {
        return jalrarix.sdk4.libbasebinder.HEX.bytesToHex(bytes);
    }

    public static byte[] hexString2Bytes(String hex) {
        return jalrarix.sdk4.libbasebinder.HEX.hexToBytes(hex);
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
}
