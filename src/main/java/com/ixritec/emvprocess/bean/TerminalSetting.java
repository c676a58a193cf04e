/*
 * Carries the terminal and merchant configuration for card processing as string fields, most
 * tagged with the data element they feed, plus a set of flags that switch kernel-specific
 * behaviour. The object is empty after construction and is filled through setters;
 * checkTerminalSettingIsValid then tests that seven required values are present, with true meaning
 * at least one is missing. Emptiness is judged by isNullStr, so null and the empty string are
 * treated alike. toString gives a multi-line dump of the tag fields for logging, while most flag
 * fields are read only through their getters.
 */
package com.ixritec.emvprocess.bean;

import android.content.Context;
import android.text.TextUtils;

public class TerminalSetting {

    /**
     * For 9F15
     */
    private String MCC_9F15;
    /**
     * For 9F16
     */
    private String merchantId_9F16;
    /**
     * For 9F1C
     */
    private String terminalId_9F1C;
    /**
     * For 9F35
     */
    private String terminalType_9F35;
    /**
     * For 9F33
     */
    private String terminalCap_9F33;
    /**
     * For 9F40
     */
    private String exTerminalCap_9F40;
    /**
     * For 9F1A
     */
    private String countryCode_9F1A;
    /**
     * tag9C and transType are independent fields; setting one does not fill in the other, so
     * callers that need both must set both.
     */
    private String tag9C;
    private String transType;
    /**
     * Of the fields from here to the refer currency fields, only transCurrencyCode_5F2A and
     * merchantName are required by the validity check; transCurrencyExp and the refer currency
     * values may stay empty.
     */
    private String transCurrencyCode_5F2A;
    private String merchantName;
    private String transCurrencyExp;
    /**
     * For 9F3C
     */
    private String referCurrencyCode_9F3C;
    /**
     * For 9F3D
     */
    private String referCurrencyExp_9F3D;
    /**
     * These option values are stored as strings and not interpreted here; their accepted values
     * are defined by whoever sets and reads them.
     */
    private String displayOfflinePINRetryTime;
    private String forceOnline;
    private String supportDefaultTDOL;
    private String supportDefaultDDOL;

    /**
     * For 9F66
     */
    private String TTQ_9F66;
    /**
     * From here on the fields are behaviour flags; none is part of the validity check and, apart
     * from DRLSupportFlag, none is printed by toString.
     */
    private String PBOC_EC_TSI;
    private String enablePaypassNullAmount;
    private String enablePaypassNullOtherAmount;
    private String enablePaywaveExceptionFileCheck;
    private String enablePaywaveCashBackAUCCheck;
    private String enablePaywaveCashAUCCheck;
    private String enablePaywaveDRL;
    /**
     * DRLSupportFlag and enablePaywaveDRL are separate values with separate accessors; neither is
     * derived from the other.
     */
    private String DRLSupportFlag;
    private String disableCalcFloorLimitSum;

    /**
     * The context argument is not used, so a new instance has every field null and
     * checkTerminalSettingIsValid returns true until the seven required fields are set.
     */
    public TerminalSetting(Context context) {

    }

    /**
     * Returns true when a required setting is missing.
     */
    public boolean checkTerminalSettingIsValid() {
        // Checks run left to right and stop at the first empty value; MCC_9F15, terminalCap_9F33
        // and TTQ_9F66 are not checked, so for example a setting with all seven required fields
        // filled but no MCC returns false.
        return isNullStr(merchantId_9F16) || isNullStr(terminalId_9F1C) || isNullStr(merchantName) || isNullStr(terminalType_9F35) || isNullStr(exTerminalCap_9F40) || isNullStr(countryCode_9F1A)
                || isNullStr(transCurrencyCode_5F2A);
    }

    public String getDRLSupportFlag() {
        return DRLSupportFlag;
    }

    public void setDRLSupportFlag(String DRLSupportFlag) {
        this.DRLSupportFlag = DRLSupportFlag;
    }

    public String getDisableCalcFloorLimitSum() {
        return disableCalcFloorLimitSum;
    }

    public void setDisableCalcFloorLimitSum(String disableCalcFloorLimitSum) {
        this.disableCalcFloorLimitSum = disableCalcFloorLimitSum;
    }

    public String getEnablePaywaveDRL() {
        return enablePaywaveDRL;
    }

    public void setEnablePaywaveDRL(String enablePaywaveDRL) {
        this.enablePaywaveDRL = enablePaywaveDRL;
    }

    public String getEnablePaywaveCashAUCCheck() {
        return enablePaywaveCashAUCCheck;
    }

    public void setEnablePaywaveCashAUCCheck(String enablePaywaveCashAUCCheck) {
        this.enablePaywaveCashAUCCheck = enablePaywaveCashAUCCheck;
    }

    public String getEnablePaywaveCashBackAUCCheck() {
        return enablePaywaveCashBackAUCCheck;
    }

    public void setEnablePaywaveCashBackAUCCheck(String enablePaywaveCashBackAUCCheck) {
        this.enablePaywaveCashBackAUCCheck = enablePaywaveCashBackAUCCheck;
    }

    public String getEnablePaywaveExceptionFileCheck() {
        return enablePaywaveExceptionFileCheck;
    }

    public void setEnablePaywaveExceptionFileCheck(String enablePaywaveExceptionFileCheck) {
        this.enablePaywaveExceptionFileCheck = enablePaywaveExceptionFileCheck;
    }


    public String getEnablePaypassNullAmount() {
        return enablePaypassNullAmount;
    }

    public void setEnablePaypassNullAmount(String enablePaypassNullAmount) {
        this.enablePaypassNullAmount = enablePaypassNullAmount;
    }

    public String getEnablePaypassNullOtherAmount() {
        return enablePaypassNullOtherAmount;
    }

    public void setEnablePaypassNullOtherAmount(String enablePaypassNullOtherAmount) {
        this.enablePaypassNullOtherAmount = enablePaypassNullOtherAmount;
    }


    public String getTag9C() {
        return tag9C;
    }

    public void setTag9C(String tag9C) {
        this.tag9C = tag9C;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getPBOC_EC_TSI() {
        return PBOC_EC_TSI;
    }

    public void setPBOC_EC_TSI(String PBOC_EC_TSI) {
        this.PBOC_EC_TSI = PBOC_EC_TSI;
    }

    /**
     * TextUtils.isEmpty is true for null or a zero-length string, so a value of a single space
     * counts as present.
     */
    private boolean isNullStr(String str) {
        if (TextUtils.isEmpty(str)) return true;
        return false;
    }

    public String getMCC_9F15() {
        return MCC_9F15;
    }

    public void setMCC_9F15(String MCC_9F15) {
        this.MCC_9F15 = MCC_9F15;
    }

    public String getMerchantId_9F16() {
        return merchantId_9F16;
    }

    /**
     * An empty string set here counts as missing in the validity check exactly as null does; the
     * same holds for the other six required setters.
     */
    public void setMerchantId_9F16(String merchantId_9F16) {
        this.merchantId_9F16 = merchantId_9F16;
    }

    public String getTerminalId_9F1C() {
        return terminalId_9F1C;
    }

    public void setTerminalId_9F1C(String terminalId_9F1C) {
        this.terminalId_9F1C = terminalId_9F1C;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getTerminalType_9F35() {
        return terminalType_9F35;
    }

    public void setTerminalType_9F35(String terminalType_9F35) {
        this.terminalType_9F35 = terminalType_9F35;
    }

    public String getTerminalCap_9F33() {
        return terminalCap_9F33;
    }

    public void setTerminalCap_9F33(String terminalCap_9F33) {
        this.terminalCap_9F33 = terminalCap_9F33;
    }

    public String getExTerminalCap_9F40() {
        return exTerminalCap_9F40;
    }

    public void setExTerminalCap_9F40(String exTerminalCap_9F40) {
        this.exTerminalCap_9F40 = exTerminalCap_9F40;
    }

    public String getCountryCode_9F1A() {
        return countryCode_9F1A;
    }

    public void setCountryCode_9F1A(String countryCode_9F1A) {
        this.countryCode_9F1A = countryCode_9F1A;
    }

    public String getTransCurrencyCode_5F2A() {
        return transCurrencyCode_5F2A;
    }

    public void setTransCurrencyCode_5F2A(String transCurrencyCode_5F2A) {
        this.transCurrencyCode_5F2A = transCurrencyCode_5F2A;
    }

    public String getTransCurrencyExp() {
        return transCurrencyExp;
    }

    public void setTransCurrencyExp(String transCurrencyExp) {
        this.transCurrencyExp = transCurrencyExp;
    }

    public String getReferCurrencyCode_9F3C() {
        return referCurrencyCode_9F3C;
    }

    public void setReferCurrencyCode_9F3C(String referCurrencyCode_9F3C) {
        this.referCurrencyCode_9F3C = referCurrencyCode_9F3C;
    }

    public String getReferCurrencyExp_9F3D() {
        return referCurrencyExp_9F3D;
    }

    public void setReferCurrencyExp_9F3D(String referCurrencyExp_9F3D) {
        this.referCurrencyExp_9F3D = referCurrencyExp_9F3D;
    }

    public String getDisplayOfflinePINRetryTime() {
        return displayOfflinePINRetryTime;
    }

    public void setDisplayOfflinePINRetryTime(String displayOfflinePINRetryTime) {
        this.displayOfflinePINRetryTime = displayOfflinePINRetryTime;
    }

    public String getForceOnline() {
        return forceOnline;
    }

    public void setForceOnline(String forceOnline) {
        this.forceOnline = forceOnline;
    }

    public String getSupportDefaultTDOL() {
        return supportDefaultTDOL;
    }

    public void setSupportDefaultTDOL(String supportDefaultTDOL) {
        this.supportDefaultTDOL = supportDefaultTDOL;
    }

    public String getSupportDefaultDDOL() {
        return supportDefaultDDOL;
    }

    public void setSupportDefaultDDOL(String supportDefaultDDOL) {
        this.supportDefaultDDOL = supportDefaultDDOL;
    }

    public String getTTQ_9F66() {
        return TTQ_9F66;
    }

    public void setTTQ_9F66(String TTQ_9F66) {
        this.TTQ_9F66 = TTQ_9F66;
    }

    @Override
    public String toString() {
        // Starts with a newline and puts each field on its own line, so the output spans several
        // log lines; tag9C, transType, PBOC_EC_TSI and the enablePaypass and enablePaywave flags
        // are not included.
        return "\nTerminalSetting{" + "\n" +
                "MCC_9F15='" + MCC_9F15 + '\'' + "\n" +
                ", merchantId_9F16='" + merchantId_9F16 + '\'' + "\n" +
                ", terminalId_9F1C='" + terminalId_9F1C + '\'' + "\n" +
                ", merchantName='" + merchantName + '\'' + "\n" +
                ", terminalType_9F35='" + terminalType_9F35 + '\'' + "\n" +
                ", terminalCap_9F33='" + terminalCap_9F33 + '\'' + "\n" +
                ", exTerminalCap_9F40='" + exTerminalCap_9F40 + '\'' + "\n" +
                ", countryCode_9F1A='" + countryCode_9F1A + '\'' + "\n" +
                ", transCurrencyCode_5F2A='" + transCurrencyCode_5F2A + '\'' + "\n" +
                ", transCurrencyExp='" + transCurrencyExp + '\'' + "\n" +
                ", referCurrencyCode_9F3C='" + referCurrencyCode_9F3C + '\'' + "\n" +
                ", referCurrencyExp_9F3D='" + referCurrencyExp_9F3D + '\'' + "\n" +
                ", displayOfflinePINRetryTime='" + displayOfflinePINRetryTime + '\'' + "\n" +
                ", forceOnline='" + forceOnline + '\'' + "\n" +
                ", supportDefaultTDOL='" + supportDefaultTDOL + '\'' + "\n" +
                ", supportDefaultDDOL='" + supportDefaultDDOL + '\'' + "\n" +
                ", TTQ_9F66='" + TTQ_9F66 + '\'' + "\n" +
                ", DRLSupportFlag='" + DRLSupportFlag + '\'' +
                '}';
    }
}
