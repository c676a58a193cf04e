package com.ixritec.emvprocess.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSHA1 {
    /** The SHA-1 hash of the data as upper-case hex text. */
    public static String SHA1(byte[] data) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return ByteUtil.bytes2HexString(MessageDigest.getInstance("SHA-1").digest(data));
    }
}
