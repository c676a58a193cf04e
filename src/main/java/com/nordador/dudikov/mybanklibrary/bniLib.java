/*
 * Loads the native library "bni-lib" and exposes its functions as instance methods, most of them
 * native declarations whose bodies live in that library. A few natives are private and are reached
 * only through public methods that pass every argument through unchanged and return the native
 * boolean. Most calls return a boolean and take arrays whose lengths the caller chooses. A native
 * method receives the caller's own array objects, so these arrays are the channel the signatures
 * offer for extra results such as codes, balances and card strings.
 */
package com.nordador.dudikov.mybanklibrary;

import android.content.Context;

public class bniLib
{
    static {
        // Runs at class initialization, before any constructor or native call can run; if the
        // library cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the class
        // cannot be used.
        System.loadLibrary("bni-lib");
    }

    /**
     * The body is empty, so creating an instance only guarantees that the static block above has
     * already run.
     */
    public bniLib(Context usbManager) throws Exception{}
    public native String bniGetEnggineVersion();

    public native boolean bniEnable();
    public native int bniGetSamSlotJNI();
    public native void bniSetSamSlotJNI(int slot);
    public native int bniGetKaSlotJNI();
    public native void bniSetKaSlotJNI(int slot);
    public native boolean bniSamActivateJNI(int[] rcode) throws Exception;
    public native boolean bniSamHasMerried();
    public native boolean bniSamGetMerriesCode(String[] merriesCode);
    public native void bniDeductSetConfigJNI(byte[] term_id, byte[] supplier_id);
    public native void bniDeductSetMerriedOnlyJNI(byte[] enable);
    public native boolean bniClDebitJNI(String cardnum, int amount, int[] transactionId, String[] cardinfo, int[] errcode) throws Exception;
    /**
     * Kept private; callers reach it through bniRefillC2C below, which passes the same arguments
     * in the same order.
     */
    private native boolean bniRefillC2CJNI(String token, int amount, byte[] TrxSNumber, int Seqnumber, String[] cardinfo, int[] errCode, int[] status) throws Exception;
    private native boolean bniRefillC2CInitJNI(byte[] signature, byte[] KeyHwid, byte[] result, int[] errCode) throws Exception;
    /**
     * Returns exactly what the native call returns, and exceptions thrown by the native side
     * propagate through the throws clause.
     */
    public boolean bniRefillC2CInit (byte[] signature, byte[] KeyHwid, byte[] result, int[] errCode) throws Exception{ return bniRefillC2CInitJNI(signature, KeyHwid, result, errCode); }
    public boolean bniRefillC2C(String token, int amount, byte[] TrxSNumber, int Seqnumber, String[] cardinfo, int[] errCode, int[] status) throws Exception{ return bniRefillC2CJNI(token, amount, TrxSNumber, Seqnumber, cardinfo, errCode, status); }
    public native boolean bniAppletAvail(int index);
    /**
     * The store flag and the status array reach native code unchanged through bniTopupC2C, which
     * passes amount and array sizes through without inspecting them.
     */
    private native boolean bniTopupC2CJNI(String tokenReq, int amount, byte[] Result, int TrxSNumber, String[] cardinfo, int[] errcode, boolean store, int[] status) throws Exception;
    private native boolean bniTopupC2CInitJNI(byte[] signature, byte[] KeyHwid, byte[] result, int[] errCode) throws Exception;
    public boolean bniTopupC2CInit (byte[] signature, byte[] KeyHwid, byte[] result, int[] errCode) throws Exception{ return bniTopupC2CInitJNI(signature, KeyHwid, result, errCode); }
    public boolean bniTopupC2C(String tokenReq, int amount, byte[] Result, int TrxSNumber, String[] cardinfo, int[] errcode, boolean store, int[] status) throws Exception{ return bniTopupC2CJNI(tokenReq, amount, Result, TrxSNumber, cardinfo, errcode, store, status); }
    /**
     * Private like the C2C natives above; bniTopupDepositBalance on the next line is its only
     * caller here.
     */
    private native boolean bniTopupDepositBalanceJNI(String[] tokenReq, int[] balance, int[] sequence, int[] errCode) throws Exception;
    public boolean bniTopupDepositBalance(String[] tokenReq, int[] balance, int[] sequence, int[] errCode) throws Exception{ return bniTopupDepositBalanceJNI(tokenReq, balance, sequence, errCode);}

    public native boolean bniIsMyCardJNI(String[] info) throws Exception;
    public native byte bniCLCardVersionJNI();
    public native int bniCLCardExpirityJNI();
    public native boolean bniCLTransactionHistory(String[] history, int[] error) throws Exception;

    public native boolean bniAppletCardAvail(int time);
    public native boolean bniGetBalanceJNI(String[] info, int[] balance, int[] error) throws Exception;

    private native void geterateRandomJNI(byte[] _rand);
    public native boolean bniReadMimeJNI(byte block, byte[] balance, int[] metadata) throws Exception;
    public native boolean bniWriteMimeJNI(byte block, byte[] balance, int[] metadata) throws Exception;
    public native boolean bniSecureReadMimeJNI(byte block, byte[] balance, int[] metadata) throws Exception;
    public native boolean bniSecureWriteMimeJNI(byte block, byte[] balance, int[] metadata) throws Exception;

    public native boolean bniReadMimeJOkOtripNI(byte[] balance, int[] metadata) throws Exception;
    public native boolean bniWriteMimeOkOtripJNI(byte[] balance, int[] metadata) throws Exception;
}
