/*
 * Declares Java entry points into the native library "nobu-lib", loaded in the static block; the
 * card calls report their detail through array arguments.
 */
package com.nordador.dudikov.mybanklibrary;

public class nobuLib {
    static {
        System.loadLibrary("nobu-lib");
    }
    public native void nobuSetSamSlot(int _slot);
    public native boolean nobuDeductJNI(String szCardData, int szTran, int[] balance, String[] szTrace, int[] errorCode) throws Exception;
    public native boolean nobuIsMyCardJNI(String[] cardCode, int[] errorcode) throws Exception;
    public native boolean nobuApletAvail(int appletId);
}
