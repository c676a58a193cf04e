package com.ixritec.emvprocess.utils;

public class StringUtil {
    public static boolean stringIsEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** True when the text is made of letters and digits only (and is not empty). */
    public static boolean strISAN(String value) {
        return value != null && value.matches("[A-Za-z0-9]+");
    }

    public static String intToHexString(int value) {
        return Integer.toHexString(value).toUpperCase();
    }
}
