/*
 * Declares four native methods, loaded from the cripto-lib library when the class initializes.
 * Each takes input, key and IV byte arrays and writes its result into a caller-supplied output
 * array, so callers must size output beforehand.
 */
package com.nordador.dudikov.nativecripto;

public class criptoLib {

    static {
        System.loadLibrary("cripto-lib");
    }
    public native void des3ede2cbcEncript (byte[] em, byte[] k,
                    byte[] iv, byte[] output);

    public native void des3ede3cbcEncript (byte[] em, byte[] k,
                          byte[] iv, byte[] output);

    public native void des3ede2cbcDecript (byte[] em, byte[] k,
                           byte[] iv, byte[] output);

    public native void des3ede3cbcDecript (byte[] em, byte[] k,
                                      byte[] iv, byte[] output);


}
