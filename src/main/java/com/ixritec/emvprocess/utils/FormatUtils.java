package com.ixritec.emvprocess.utils;

public class FormatUtils {
    /** A decimal setting such as "1" as its int value. */
    public static int parseInts(String value) {
        return Integer.parseInt(value.trim());
    }

    /** A hex setting such as "E0F8C8" as its int value. */
    public static int parseHexInts(String value) {
        return Integer.parseInt(value.trim(), 16);
    }
}
