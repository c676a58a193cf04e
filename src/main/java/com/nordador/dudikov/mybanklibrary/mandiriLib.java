/*
 * Declares the Java entry points into the native card library. Most return success as a boolean
 * and hand results back through one-element arrays such as errCode, balance, sn or attribute. Slot
 * setters and set-config methods pass settings into native code, and mandiriGetKaC2CSlot() returns
 * the slot number that mandiriApi uses for every slot command. The class keeps no Java state
 * beyond two constants.
 */
package com.nordador.dudikov.mybanklibrary;

public class mandiriLib {
    public static final int MANDIRI_NEW_APPLET_SIGNATURE = 131;
    private final static String TAG = "MANDIRI-JLIB";

    public native void mandiriResetPartialJNI();
    public native int mandiriGetCardVersion();
    public native void mandiriSetSamSlot(int samSlot);
    public native void mandiriSetKaC2CSlot(int kaSlot);
    public native void mandiriSetSamC2CSlot(int samSlot);
    public native void mandiriSetSamOfflineSlot(int samSlot);
    public native void mandiriSetKaOfflineSlot(int kaSlot);
    public native void mandiriSetSamKaNewAppOfflineSlot(int samAndKaSlot);
    /**
     * mandiriApi casts this to a byte for each slot command, so only the low eight bits reach the
     * reader call.
     */
    public native int mandiriGetKaC2CSlot();
    public native boolean mandiriAppletAvail(int kaSlot, boolean stopAtFound);
    public native boolean mandiriOfflineAppletAvail(int kaSlot, boolean stopAtFound);
    public native boolean mandiriAppletCardAvail(int kaSlot);
    public native boolean mandiriTopupOfflineMutualAuthOldAppletJNI(byte[] hexViaSam, int[] xData) throws Exception;
    public native boolean mandiriTopupOfflineMutualAuthNewAppletJNI(byte[] hexViaSam, int[] xData) throws Exception;
    public native boolean mandiriTopupC2CGetDirectReportJNI(String[] hexViaServer, int[] errCode) throws Exception;
    public native boolean mandiriDeductJNI(byte kaSlot, String hexViaServer, int reversalBalance, int[] newBalance, String[] attribute, int[] xError) throws Exception;
    public native boolean mandiriTopupOfflineIsSupportedNewAppletJNI(); 
    public native void mandiriTopupOfflineSetConfigJNI(byte[] sam, byte[] tid, byte[] kiosk, byte[] kioskSn);
    public native boolean mandiriWriteMimeJNI(byte[] xMime, int[] errCode) throws Exception;
    public native boolean mandiriReadMimeJNI(byte[] xMime, int[] errCode) throws Exception;
    public native boolean mandiriIsMyCardMimeJNI(int[] errCode) throws Exception;
    public native boolean mandiriGetReportJNI(String[] report, int[] extCnt, int[] errCode) throws Exception;
    public native boolean mandiriCLTransactionHistory(String report, String[] info, int[] errCode) throws Exception;
    public native boolean mandiriSamResetPin(boolean cardType, byte[] hexReq, byte[] hexResp,int[] resCode) throws Exception;
    /**
     * mandiriApi calls this before a contactless balance read and passes its own cardInfo as atr,
     * then stores atr[0] as the last card info.
     */
    public native boolean mandiriIsMyCardJNI(String[] sn, String[] atr, int[] errCode) throws Exception;
    public native boolean mandiriGetBalanceJNI(String sn, int[] balance, int[] errCode) throws Exception;
    /**
     * Used for the contactless balance read; the slot path uses mandiriTopupC2CKABalanceJNI
     * instead.
     */
    public native boolean mandiriGetFastBalanceJNI(int[] balance, int[] errCode) throws Exception;
    public native boolean mandiriTopupC2CKAisMyCardJNI(String[] sn, String[] atr, String[] info) throws Exception;
    public native boolean mandiriTopupC2CKABalanceJNI(int[] balance, int[] errCode) throws Exception;
    public native boolean mandiriGetAttrJNI(String[] attribute) throws Exception;
    public native boolean mandiriTopupC2CKAGetAttrJNI(String[] attribute) throws Exception;
    public native boolean mandiriTopupC2CJNI(String hexViaServer, int newBalance, String[] attribute, int[] errCode) throws Exception;
    public native boolean mandiriTopupGetFeeUpdateC2COldJNI(String[] hexViaSam, int[] errCode) throws Exception;
    public native boolean mandiriTopupGetFeeUpdateC2CNewJNI(String hexViaServer, String[] hexViaSam, int[] errCode) throws Exception;
    public native int mandiriTopupExtractFeeFromFeeUpdateJNI(String hexData);
    public native void mandiriTopupC2CSetConfigJNI(byte[] kiosk);
    public native boolean mandiriTopupForceSettlementC2CNewJNI(String[] hexViaSam, int[] errCode) throws Exception;
    public native boolean mandiriTopupForceSettlementC2COldJNI(String hexViaServer, String[] hexViaSam, int[] errCode) throws Exception;
    public native boolean mandiriTopupC2CCorrectionJNI(String hexViaServer, String[] hexViaSam, int[] errCode) throws Exception;
    public native boolean mandiriEnable();
    /**
     * Marked deprecated, like the three login and init methods after it.
     */
    @Deprecated
    public native boolean mandiriLogin(byte[] h2hKiosk, byte[] kiosk, byte[] samAcs, int[] errCode);
    @Deprecated
    public native boolean mandiriTryLoginJNI(boolean card_type, int[] errCode);
    @Deprecated
    public native boolean mandiriSamInit(boolean ka_type, int[] errCode);
    @Deprecated
    public native boolean mandiriTopupC2CTryLoginJNI(boolean card_type, int[] errCode);
    public native void mandiriDeductSetConfigJNI(byte[] kiosk, byte[] tid, byte[] deviceSn);
    public native void mandiriSetEnableFastDeduct();
    public native boolean mandiriTopupSetFeeUpdateC2CNew(String hexViaServer, int[] errCode,int[] totAmountCheck) throws Exception;
    public native boolean mandiriTopupSetFeeUpdateC2COld(String hexViaServer, int[] errCode) throws Exception;

    /**
     * Does nothing. The declared Exception only makes callers such as mandiriApi's constructor
     * handle it, and the static block has already loaded the library by the time this runs.
     */
    public mandiriLib() throws Exception{

    }

    static {
        // Loads "mandiri-lib" when the class is first initialised; every native method above binds
        // to it, and a missing library raises UnsatisfiedLinkError.
        System.loadLibrary("mandiri-lib");
    }
}
