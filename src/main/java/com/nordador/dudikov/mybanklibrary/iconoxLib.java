/*
 * Java bindings to the native "iconox-lib" library, which is loaded once when the class is first
 * initialized; results come back through single-element output arrays.
 */
package com.nordador.dudikov.mybanklibrary;

public class iconoxLib {
    static {
        System.loadLibrary("iconox-lib");
    }

    public native void iconoxSetSamSlot(int samSlot);
    public native boolean iconoxEnable();
    public native boolean iconoxIsMyCardJNI(String[] cardId, int[] cardType) throws Exception;
    public native boolean iconoxDeductJNI(String irequestdata, int ifeetype, int[] responseCode, String[] responseData, int[] responseSize) throws Exception;
}
