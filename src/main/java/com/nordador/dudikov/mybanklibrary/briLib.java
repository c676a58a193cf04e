/*
 * Loads the native library "bri-lib" when the class is first initialized and declares its
 * functions as public native methods, with no Java logic besides the empty constructor. Results
 * come back as a boolean or a value, plus caller-supplied arrays that the native side receives by
 * reference.
 */
package com.nordador.dudikov.mybanklibrary;

public class briLib
{
    static {
        // A failure to load throws UnsatisfiedLinkError during class initialization, so no
        // instance can exist without the library.
        System.loadLibrary("bri-lib");
    }

    public briLib() throws Exception{}
    public native void briSetSamSlot(int slot);
    public native void briSetKaSlot(int slot);
    public native String briGetEnggineVersion();
    public native boolean briEnable();
    public native boolean briIsMyCardJNI(String[] info) throws Exception;
    public native boolean briSamActivateJNI(int[] rcode) throws Exception;
    public native void briDeductSetConfigJNI(byte[] term_id, byte[] serial, byte[] flazz_id, byte disc_id, int disc_amount);
    public native boolean briClDebitJNI(String cardnum, int amount, int[] transactionId, String[] cardinfo, int[] errcode) throws Exception;
    public native boolean briAppletAvail(int index);
    public native boolean briCLTransactionHistory(String[] history, int[] error) throws Exception;
    public native boolean briGetBalanceJNI(int[] balance, int[] error) throws Exception;
    public native boolean briCardAuthJNI(int[] error) throws Exception;
    /**
     * Marked deprecated, so the Java compiler warns at each use, but the native binding can still
     * be called.
     */
    @Deprecated
    public native boolean briCardAuthMimeJNI(byte block, int[] error) throws Exception;

    public native boolean briGetCardToken(String[] tokenReq, int[] error) throws Exception;
    public native boolean briReadMimeJNI(byte block, byte key, byte[] balance, int[] metadata) throws Exception;
    public native boolean briWriteMimeJNI(byte block, byte key, byte[] balance, int[] metadata) throws Exception;

    public native boolean briReadMimeOkOtripJNI(byte[] balance, int[] metadata) throws Exception;
    public native boolean briWriteMimeOkOtripJNI(byte[] balance, int[] metadata) throws Exception;
}
