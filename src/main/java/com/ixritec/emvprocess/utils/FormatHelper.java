package com.ixritec.emvprocess.utils;

public class FormatHelper {
    /** Digits packed two to a byte, left-padded with 0 to an even count: "2" gives 02. */
    public static byte[] string2BCD(String digits) {
        return ByteUtil.ascii2Bcd(digits);
    }
}
