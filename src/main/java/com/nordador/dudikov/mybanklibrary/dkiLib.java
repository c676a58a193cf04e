/*
 * Loads the native library "dki-lib" and declares its functions as native methods, and the
 * constructor is the only method with a Java body. Construction first forces the library load
 * through the static block, then calls the native dkiSetSamSlot with the slot argument before
 * returning the instance. Methods named New, Old and C2C are separate native entry points. Results
 * return as booleans or values, with caller-supplied arrays as the channel for further data.
 */
package com.nordador.dudikov.mybanklibrary;

import android.content.Context;

public class dkiLib {

    static {
        // If the library is missing, UnsatisfiedLinkError is thrown at class initialization,
        // before the constructor's native call could run.
        System.loadLibrary("dki-lib");
    }

    /**
     * dkiSetSamSlot declares no checked exception, so only a runtime error from it can stop
     * construction, and that error propagates to the caller.
     */
    public dkiLib(Context usbManager, int mode, int slot) throws Exception{ dkiSetSamSlot(slot);}
    public native void dkiSetSamSlot(int slot);
    public native void dkiSetC2CSlot(int slot);
    public native void dkiSetDevMode(boolean _is);
    public native boolean dkiAppletAvail(int index, boolean _is);
    public native void dkiSetConfig(byte[] sn, byte[] mid, int _irmk);
    public native boolean dkiNewIsMyCardJNI(String[] isMy, int[] error) throws Exception;
    public native boolean dkiNewDeductJNI(String cardnum, String extra, int amount, int[] transactionId, String[] strings, int[] error) throws Exception;
    public native boolean dkiNewTopupUpdate(String cardnum, String addr, String[] strings, int[] error) throws Exception;
    public native void dkiCardInfoJNI(String[] cardInfo);

    public native boolean dkiNewIsMyCardOkOtripJNI() throws Exception;

    public native boolean dkiOldIsMyCardJNI(String[] info, int[] error) throws Exception;
    public native boolean dkiOldDeductJNI(String cardnum, int amount, int[] transactionId, String[] strings, int[] error) throws Exception;
    public native boolean dkiOldSessionClose(boolean _is, int[] error) throws Exception;

    public native boolean dkiNewGenerateBit48(int amount, String addr, String[] strings, int[] error) throws Exception;
    public native boolean dkiC2CLsamInitializeload(String[] strings, int[] error) throws Exception;
    public native boolean dkiC2CLsamLoad(String addr, String[] messages, int[] error) throws Exception;
    public native boolean dkiC2CLsamBalance(int[] balance, int[] error) throws Exception;
    public native boolean dkiC2Ctopup(int _amount, String addr, String[] messages, int[] transactionId, int[] error) throws Exception;

    public native boolean dkiOldReadMimeJNI(byte[] balance, int[] metadata) throws Exception;
    public native boolean dkiOldWriteMimeJNI(byte[] balance, int[] metadata) throws Exception;

    public native boolean dkiReadMimeJNI(byte block, byte[] balance, int[] metadata) throws Exception;
    public native boolean dkiWriteMimeJNI(byte block, byte[] balance, int[] metadata) throws Exception;

    public native boolean dkiReadMimeOkOtripJNI(byte[] balance, int[] metadata) throws Exception;
    public native boolean dkiWriteMimeOkOtripJNI(byte[] balance, int[] metadata) throws Exception;

}
