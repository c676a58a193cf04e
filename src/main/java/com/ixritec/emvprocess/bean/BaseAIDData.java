/*
 * Holds one application's terminal and risk settings as flat String fields, read and written
 * through plain getters and setters and printed by a multi-line toString. Nothing is parsed,
 * validated or defaulted: each setter stores its argument as is, each getter returns it, and unset
 * fields stay null. Suffixes such as 9F06 or 5F2A match EMV tag numbers, but the class itself
 * never builds tag data from them. The switch fields are Strings too, so their accepted values are
 * decided by whoever reads them.
 */
package com.ixritec.emvprocess.bean;

/**
 * Only the implicit no-argument constructor exists, and equals and hashCode come from Object, so
 * two instances holding identical values are still different keys in a set or map. Setters may be
 * called in any order, since none of them reads another field.
 */
public class BaseAIDData {
    // APPLICATION VERSION NAME
    private String AppName;
    /**
     * Stored exactly as given; no length or character check is made, so a malformed value only
     * shows up where a caller uses it.
     */
    private String AID_9F06;
    /**
     * Handled like every other field, but toString prints it near the end, after countryCode_9F1A,
     * not next to AppName.
     */
    private String vendorName;

    // AID PARAM
    private String isFullMatch;
    private String version_9F09;

    // FLOOR LIMIT and PERCENTAGE , MAXPERCENTAGE
    private String enableFloorLimitCheck;
    /**
     * Kept apart from enableFloorLimitCheck and from disableCalcFloorLimitSum further down:
     * changing either switch never clears or alters this value, so callers must keep the three
     * consistent themselves.
     */
    private String floorLimit_9F1B;

    // ENABLE RANDOM TRANS SELECTION
    private String enableRandomTransSel;
    /**
     * threshold, targetPercent and maxTargetPercent are plain text with no range check, so nothing
     * here stops a target above its maximum or a percentage over 100.
     */
    private String threshold;
    private String targetPercent;
    private String maxTargetPercent;

    // DOL (TDOL & DDOL)
    private String enableDefaultTDOL;
    private String enableDefaultDDOL;

    //VELOCITY CHECKING
    private String enableVelocityCheck;

    // RISK MANAGEMENT
    private String TACDenial;
    private String TACOnline;
    private String TACDefault;
    private String defaultDDOL;
    private String defaultTDOL;
    // TERMINAL INFORMATION
    private String riskManagementData_9F1D;
    private String acquierId_9F01;

    private String enableTerminalInfo;

    // MERCHANT ID + TERMINAL ID
    private String merchantId_9F16;
    private String terminalId_9F1C;

    // MERCHANT NAME + MCC
    private String merchantName;
    /**
     * Declared beside merchantName but not tied to it, so either may be set without the other.
     */
    private String MCC_9F15;

    // TRANSACTION CURRENCY CODE AND CURRENCY EXPONENT
    private String transCurrencyCode_5F2A;
    private String transCurrencyExp;
    // REFERENCE CURRENCY CODE AND CURRENCY EXPONENT
    private String referCurrencyCode_9F3C;
    private String referCurrencyExp_9F3D;
    // TERMINAL TYPE
    private String terminalType_9F35;
    // TERMINAL CAPABILITIES
    private String terminalCap_9F33;
    // TERMINAL ADDITIONAL CAPABILITIES
    private String exTerminalCap_9F40;
    // TERMINAL COUNTRY CODE
    private String countryCode_9F1A;

    // ENABLE PIN RETRY CHECKING
    private String displayOfflinePINRetryTime;
    /**
     * Unlike displayOfflinePINRetryTime just above, this field and checkingOfflinePINRetryTime
     * have accessors that are not deprecated; the deprecated forceOnline further down is a
     * separate field that this one does not mirror.
     */
    private String bitSetTVRMerchantForceOnline;
    private String checkingOfflinePINRetryTime;


    // ENABLE DATACAPTURE
    private String enableDataCapture;

    // ENABLE CASH AUC
    private String enableCashAUC;

    // ENABLE CASHBACK AUC
    private String enableCashBackAUC;

    // ENABLE EXCEPTION FILE
    private String enableExceptionFile;

    /**
     * The three enablePaywave fields have accessors that are not deprecated, while the similarly
     * named enableCashAUC, enableCashBackAUC and enableExceptionFile above are deprecated; the two
     * groups are stored separately and never copied into each other.
     */
    private String enablePaywaveCashAUCCheck;

    private String enablePaywaveCashBackAUCCheck;

    private String enablePaywaveExceptionFileCheck;


    /**
     * Its accessors are deprecated, but the value is still stored and printed by toString, and it
     * has no link to bitSetTVRMerchantForceOnline.
     */
    private String forceOnline;

    // ENABLE PSE SELECT
    private String enablePSESel;

    // DISABLE CALCULATE FLOORLIMIT SUM
    private String disableCalcFloorLimitSum;

    // DISABLE CONTACT
    private String disableContact;

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getAppName() {
        return AppName;
    }

    /**
     * The field is named AppName while the parameter is appName, so the bare name on the left
     * already means the field; renaming the parameter to AppName without adding this would make
     * the line assign the parameter to itself.
     */
    public void setAppName(String appName) {
        AppName = appName;
    }

    public String getAID_9F06() {
        return AID_9F06;
    }

    /**
     * Here the parameter shares the field's name, so the this qualifier is what makes the
     * assignment reach the field.
     */
    public void setAID_9F06(String AID_9F06) {
        this.AID_9F06 = AID_9F06;
    }

    public String getIsFullMatch() {
        return isFullMatch;
    }

    public void setIsFullMatch(String isFullMatch) {
        this.isFullMatch = isFullMatch;
    }

    public String getVersion_9F09() {
        return version_9F09;
    }

    public void setVersion_9F09(String version_9F09) {
        this.version_9F09 = version_9F09;
    }

    public String getEnableFloorLimitCheck() {
        return enableFloorLimitCheck;
    }

    public void setEnableFloorLimitCheck(String enableFloorLimitCheck) {
        this.enableFloorLimitCheck = enableFloorLimitCheck;
    }

    public String getFloorLimit_9F1B() {
        return floorLimit_9F1B;
    }

    public void setFloorLimit_9F1B(String floorLimit_9F1B) {
        this.floorLimit_9F1B = floorLimit_9F1B;
    }

    public String getEnableRandomTransSel() {
        return enableRandomTransSel;
    }

    public void setEnableRandomTransSel(String enableRandomTransSel) {
        this.enableRandomTransSel = enableRandomTransSel;
    }

    public String getThreshold() {
        return threshold;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }

    public String getTargetPercent() {
        return targetPercent;
    }

    public void setTargetPercent(String targetPercent) {
        this.targetPercent = targetPercent;
    }

    public String getMaxTargetPercent() {
        return maxTargetPercent;
    }

    public void setMaxTargetPercent(String maxTargetPercent) {
        this.maxTargetPercent = maxTargetPercent;
    }

    public String getEnableVelocityCheck() {
        return enableVelocityCheck;
    }

    public void setEnableVelocityCheck(String enableVelocityCheck) {
        this.enableVelocityCheck = enableVelocityCheck;
    }

    public String getTACDenial() {
        return TACDenial;
    }

    public void setTACDenial(String TACDenial) {
        this.TACDenial = TACDenial;
    }

    public String getTACOnline() {
        return TACOnline;
    }

    public void setTACOnline(String TACOnline) {
        this.TACOnline = TACOnline;
    }

    public String getTACDefault() {
        return TACDefault;
    }

    public void setTACDefault(String TACDefault) {
        this.TACDefault = TACDefault;
    }

    public String getDefaultDDOL() {
        return defaultDDOL;
    }

    public void setDefaultDDOL(String defaultDDOL) {
        this.defaultDDOL = defaultDDOL;
    }

    public String getDefaultTDOL() {
        return defaultTDOL;
    }

    public void setDefaultTDOL(String defaultTDOL) {
        this.defaultTDOL = defaultTDOL;
    }

    public String getRiskManagementData_9F1D() {
        return riskManagementData_9F1D;
    }

    public void setRiskManagementData_9F1D(String riskManagementData_9F1D) {
        this.riskManagementData_9F1D = riskManagementData_9F1D;
    }

    public String getAcquierId_9F01() {
        return acquierId_9F01;
    }

    public void setAcquierId_9F01(String acquierId_9F01) {
        this.acquierId_9F01 = acquierId_9F01;
    }

    public String getEnableTerminalInfo() {
        return enableTerminalInfo;
    }

    public void setEnableTerminalInfo(String enableTerminalInfo) {
        this.enableTerminalInfo = enableTerminalInfo;
    }

    public String getMerchantId_9F16() {
        return merchantId_9F16;
    }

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

    public String getMCC_9F15() {
        return MCC_9F15;
    }

    public void setMCC_9F15(String MCC_9F15) {
        this.MCC_9F15 = MCC_9F15;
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

    /**
     * The deprecation only marks the accessors: the field is still set, returned unchanged and
     * printed, so callers that still use it keep getting the stored value back.
     */
    @Deprecated
    public String getDisplayOfflinePINRetryTime() {
        return displayOfflinePINRetryTime;
    }

    @Deprecated
    public void setDisplayOfflinePINRetryTime(String displayOfflinePINRetryTime) {
        this.displayOfflinePINRetryTime = displayOfflinePINRetryTime;
    }

    @Deprecated
    public String getForceOnline() {
        return forceOnline;
    }

    @Deprecated
    public void setForceOnline(String forceOnline) {
        this.forceOnline = forceOnline;
    }

    public String getEnableDefaultTDOL() {
        return enableDefaultTDOL;
    }

    public void setEnableDefaultTDOL(String enableDefaultTDOL) {
        this.enableDefaultTDOL = enableDefaultTDOL;
    }

    public String getEnableDefaultDDOL() {
        return enableDefaultDDOL;
    }

    public void setEnableDefaultDDOL(String enableDefaultDDOL) {
        this.enableDefaultDDOL = enableDefaultDDOL;
    }

    @Deprecated
    public String getEnableDataCapture() {
        return enableDataCapture;
    }

    @Deprecated
    public void setEnableDataCapture(String enableDataCapture) {
        this.enableDataCapture = enableDataCapture;
    }

    @Deprecated
    public String getEnableCashAUC() {
        return enableCashAUC;
    }

    @Deprecated
    public void setEnableCashAUC(String enableCashAUC) {
        this.enableCashAUC = enableCashAUC;
    }

    @Deprecated
    public String getEnableCashBackAUC() {
        return enableCashBackAUC;
    }

    @Deprecated
    public void setEnableCashBackAUC(String enableCashBackAUC) {
        this.enableCashBackAUC = enableCashBackAUC;
    }

    @Deprecated
    public String getEnableExceptionFile() {
        return enableExceptionFile;
    }

    @Deprecated
    public void setEnableExceptionFile(String enableExceptionFile) {
        this.enableExceptionFile = enableExceptionFile;
    }

    public String getEnablePSESel() {
        return enablePSESel;
    }

    public void setEnablePSESel(String enablePSESel) {
        this.enablePSESel = enablePSESel;
    }

    public String getDisableCalcFloorLimitSum() {
        return disableCalcFloorLimitSum;
    }

    public void setDisableCalcFloorLimitSum(String disableCalcFloorLimitSum) {
        this.disableCalcFloorLimitSum = disableCalcFloorLimitSum;
    }


    public String getBitSetTVRMerchantForceOnline() {
        return bitSetTVRMerchantForceOnline;
    }

    public void setBitSetTVRMerchantForceOnline(String bitSetTVRMerchantForceOnline) {
        this.bitSetTVRMerchantForceOnline = bitSetTVRMerchantForceOnline;
    }

    public String getCheckingOfflinePINRetryTime() {
        return checkingOfflinePINRetryTime;
    }

    public void setCheckingOfflinePINRetryTime(String checkingOfflinePINRetryTime) {
        this.checkingOfflinePINRetryTime = checkingOfflinePINRetryTime;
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

    public String getDisableContact() {
        return disableContact;
    }

    /**
     * No check against the other switches is made, so this value can be stored together with any
     * combination of the other settings.
     */
    public void setDisableContact(String disableContact) {
        this.disableContact = disableContact;
    }

    @Override
    public String toString() {
        // Prints every field, one per line, by plain concatenation, so a null field shows as
        // 'null' between the quotes. The order differs from the declaration order: vendorName
        // follows countryCode_9F1A, and the deprecated switches come before enableDefaultTDOL.
        // With only AppName set to X, the output starts BaseAIDData{AppName='X', then a line
        // holding AID_9F06='null' with no leading comma; every later line begins with a comma, and
        // the last line holds only the closing brace.
        return "BaseAIDData{" +
                "AppName='" + AppName + '\'' +
                "\n AID_9F06='" + AID_9F06 + '\'' +
                "\n, isFullMatch='" + isFullMatch + '\'' +
                "\n, version_9F09='" + version_9F09 + '\'' +
                "\n, enableFloorLimitCheck='" + enableFloorLimitCheck + '\'' +
                "\n, floorLimit_9F1B='" + floorLimit_9F1B + '\'' +
                "\n, enableRandomTransSel='" + enableRandomTransSel + '\'' +
                "\n, threshold='" + threshold + '\'' +
                "\n, targetPercent='" + targetPercent + '\'' +
                "\n, maxTargetPercent='" + maxTargetPercent + '\'' +
                "\n, enableVelocityCheck='" + enableVelocityCheck + '\'' +
                "\n, TACDenial='" + TACDenial + '\'' +
                "\n, TACOnline='" + TACOnline + '\'' +
                "\n, TACDefault='" + TACDefault + '\'' +
                "\n, defaultDDOL='" + defaultDDOL + '\'' +
                "\n, defaultTDOL='" + defaultTDOL + '\'' +
                "\n, riskManagementData_9F1D='" + riskManagementData_9F1D + '\'' +
                "\n, acquierId_9F01='" + acquierId_9F01 + '\'' +
                "\n, enableTerminalInfo='" + enableTerminalInfo + '\'' +
                "\n, merchantId_9F16='" + merchantId_9F16 + '\'' +
                "\n, terminalId_9F1C='" + terminalId_9F1C + '\'' +
                "\n, merchantName='" + merchantName + '\'' +
                "\n, MCC_9F15='" + MCC_9F15 + '\'' +
                "\n, transCurrencyCode_5F2A='" + transCurrencyCode_5F2A + '\'' +
                "\n, transCurrencyExp='" + transCurrencyExp + '\'' +
                "\n, referCurrencyCode_9F3C='" + referCurrencyCode_9F3C + '\'' +
                "\n, referCurrencyExp_9F3D='" + referCurrencyExp_9F3D + '\'' +
                "\n, terminalType_9F35='" + terminalType_9F35 + '\'' +
                "\n, terminalCap_9F33='" + terminalCap_9F33 + '\'' +
                "\n, exTerminalCap_9F40='" + exTerminalCap_9F40 + '\'' +
                "\n, countryCode_9F1A='" + countryCode_9F1A + '\'' +
                "\n, vendorName='" + vendorName + '\'' +
                "\n, displayOfflinePINRetryTime='" + displayOfflinePINRetryTime + '\'' +
                "\n, forceOnline='" + forceOnline + '\'' +
                "\n, enableDataCapture='" + enableDataCapture + '\'' +
                "\n, enableCashAUC='" + enableCashAUC + '\'' +
                "\n, enableCashBackAUC='" + enableCashBackAUC + '\'' +
                "\n, enableExceptionFile='" + enableExceptionFile + '\'' +
                "\n, enableDefaultTDOL='" + enableDefaultTDOL + '\'' +
                "\n, enableDefaultDDOL='" + enableDefaultDDOL + '\'' +
                "\n, enablePSESel='" + enablePSESel + '\'' +
                "\n, disableCalcFloorLimitSum='" + disableCalcFloorLimitSum + '\'' +
                "\n, bitSetTVRMerchantForceOnline='" + bitSetTVRMerchantForceOnline + '\'' +
                "\n, checkingOfflinePINRetryTime='" + checkingOfflinePINRetryTime + '\'' +
                "\n, enablePaywaveCashAUCCheck='" + enablePaywaveCashAUCCheck + '\'' +
                "\n, enablePaywaveCashBackAUCCheck='" + enablePaywaveCashBackAUCCheck + '\'' +
                "\n, enablePaywaveExceptionFileCheck='" + enablePaywaveExceptionFileCheck + '\'' +
                "\n, disableContact='" + disableContact + '\'' +
                "\n}";
    }
}
