/*
 * Java bindings to the native "loket-lib" library, loaded at class initialization; outputs are
 * returned through array arguments.
 */
package com.nordador.dudikov.mybanklibrary;

public class loketLib {
    static {
        System.loadLibrary("loket-lib");
    }

    public native boolean loketIsMyCardJNI(String[] cardId, int[] cardType) throws Exception ;
    public native boolean loketxDeductJNI(String irequestdata, int ifeetype, int[] responseCode, String[] responseData, int[] responseSize) throws Exception;
}
