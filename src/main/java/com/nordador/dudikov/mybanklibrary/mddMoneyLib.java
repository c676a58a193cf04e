/*
 * Declares Java entry points into the native library "mdd-lib" for ticketing and money card
 * operations. The class holds no Java state, and every method except the constructor is native.
 * Callers pass configuration and keys as strings, then call card operations. Most of these return
 * a boolean and report their detail through array arguments such as resultCode.
 */
package com.nordador.dudikov.mybanklibrary;

public class mddMoneyLib {

    private static final String TAG = "MDD-JLIB";

    static {
        // Runs once when the class is initialized, before any instance exists. If the library
        // cannot be loaded, the class fails to initialize and none of the native methods can be
        // reached.
        System.loadLibrary("mdd-lib");
    }

    /**
     * Does no work of its own; the body never throws the declared Exception.
     */
    public mddMoneyLib() throws Exception {
    }

    /**
     * Host and port both arrive as strings, and nothing on the Java side checks their format
     * before the native call.
     */
    public native void mddTicketingSetConfig(String _host, String _port);
    public native void mddTicketingSetKey(String _keyA, String _keyB, String _keyC);
    public native void mddTicketingLoadKey();
    /**
     * Java passes arrays by reference, so native code can write results into csn, atr, type, flags
     * and resultCode in place, and the caller reads them once the call returns.
     */
    public native boolean mddTicketingIsMyCardJNI(String[] csn, int[] atr, int[] type, int[] flags, int[] resultCode) throws Exception;
    public native boolean mddTicketingCardInfoJNI(String[] csn,int[] status, int[] atr, int[] type, int[] flags, String[] appName, int[] expBal, int[] actBal, int[] resultCode) throws Exception;
    public native boolean mddTicketingGetCardType(int[] cardType, int[] resultCode) throws Exception;
    public native boolean mddTicketingSetCardType(int cardType, int[] resultCode) throws Exception;
    public native boolean mddTicketingGetClear(int[] resultCode) throws Exception;
    public native boolean mddTicketingSetPerso(String csn, String appName, int state, int expirityDay, int expirityMonth, int expirityYear, int rechargeCount, int[] resultCode) throws Exception;
    public native boolean mddTicketingDeductJNI(int checkCount, int Amount, int[] rechargeCount, String[] Output, int[] resultCode) throws Exception;
    public native boolean mddTicketingAppCounterGetInc(boolean useB, long[] AppCounter, int[] resultCode) throws Exception;
    public native boolean mddTicketingAppCounterTrxInc(boolean useB, long[] AppCounter, int[] resultCode) throws Exception;
    public native boolean mddTicketingGateGetData(String[] gateType, String[] gateFlags, int[] resultCode) throws Exception;
    public native boolean mddTicketingGateSetExpirity(int gateId, int quotaType, int expirityDate, int expirityCount, int refnum1, int[] resultCode) throws Exception;
    public native boolean mddTicketingGateTopup(int gateId, int quotaType, int refnum1, int refnum2, int refNum3, int[] resultCode) throws Exception;
    /**
     * The plural form takes arrays of gate ids and quota types where the single form takes one of
     * each.
     */
    public native boolean mddTicketingGateTopups(int[] gateId, int[] quotaType, int refnum1, int refnum2, int refNum3, int[] resultCode) throws Exception;
    /**
     * Unlike its neighbours, this returns the quota value directly as an int, while status is
     * still reported through resultCode.
     */
    public native int mddTicketingGateGetQuotas(int gateId, int quotaType, int[] resultCode) throws Exception;
    public native boolean mddTicketingGateRedeem(int gateId, int quotaType, int[] resultCode) throws Exception;
    public native boolean mddTicketingGateRedeems(int gateId, int quotaType, int quotaCount, int[] resultCode) throws Exception;
    public native boolean mddTicketingHistory(String[] IN, int[] resultCode) throws Exception;
    public native boolean mddMoneyIsMyCardJNI(String[] csn, int[] resultCode) throws Exception;
    public native boolean mddMoneyDeductJNI(String refNum, int Amount, int[] rechargeCount, String[] Output, int[] resultCode) throws Exception;

}
