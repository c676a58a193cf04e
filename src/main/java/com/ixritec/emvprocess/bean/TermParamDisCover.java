/*
 * Holds one set of contactless kernel terminal parameters as plain strings, set field by field
 * through setters and read back through matching getters. Nothing is parsed, checked or defaulted
 * here, so every field starts as null and keeps exactly the string reference a caller passes in.
 * The tag comments next to some fields name the data element each one carries; formats and lengths
 * are left to the code that fills and reads the object. toString gives a one-line dump for
 * logging.
 */
package com.ixritec.emvprocess.bean;

public class TermParamDisCover {
    /**
     * Unset fields stay null, and toString prints them as the text null rather than skipping them.
     */
    private String kernelId;
    private String terminalType; // 9F35
    /**
     * terFloorLimit and floorLimit further down are separate fields with their own accessors;
     * setting one never changes the other.
     */
    private String terFloorLimit; // 9F1B
    private String terCountryCode;// 9F1A
    private String terCurrencyCode; // 5F2A
    private String terminalCapa; // 9F33
    /**
     * These values are kept as text, so any numeric meaning such as a counter or a timeout is read
     * by callers, not by this class.
     */
    private String extendedSelection;
    private String onlineRequestsCounter;
    private String timeOutValue;
    private String ttq; // 9F66
    private String terminalVersionNum; // 9F09
    /**
     * The two flags are strings, not booleans; which values mean on or off is decided by the code
     * that sets and reads them.
     */
    private String zeroAmountAllowedFlag;
    private String statusCheckSupportFlag;
    private String floorLimit;
    /**
     * The field name starts with capitals, so its accessors are getCVMLimit and setCVMLimit and
     * toString prints it under the key CVMLimit.
     */
    private String CVMLimit;
    private String transLimit;

    public String getKernelId() {
        return kernelId;
    }

    public void setKernelId(String kernelId) {
        this.kernelId = kernelId;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public String getTerFloorLimit() {
        return terFloorLimit;
    }

    public void setTerFloorLimit(String terFloorLimit) {
        this.terFloorLimit = terFloorLimit;
    }

    public String getTerCountryCode() {
        return terCountryCode;
    }

    public void setTerCountryCode(String terCountryCode) {
        this.terCountryCode = terCountryCode;
    }

    public String getTerminalCapa() {
        return terminalCapa;
    }

    public void setTerminalCapa(String terminalCapa) {
        this.terminalCapa = terminalCapa;
    }

    public String getFloorLimit() {
        return floorLimit;
    }

    public void setFloorLimit(String floorLimit) {
        this.floorLimit = floorLimit;
    }

    public String getCVMLimit() {
        return CVMLimit;
    }

    public void setCVMLimit(String CVMLimit) {
        this.CVMLimit = CVMLimit;
    }

    public String getTransLimit() {
        return transLimit;
    }

    public void setTransLimit(String transLimit) {
        this.transLimit = transLimit;
    }

    public String getTerCurrencyCode() {
        return terCurrencyCode;
    }

    public void setTerCurrencyCode(String terCurrencyCode) {
        this.terCurrencyCode = terCurrencyCode;
    }

    public String getExtendedSelection() {
        return extendedSelection;
    }

    public void setExtendedSelection(String extendedSelection) {
        this.extendedSelection = extendedSelection;
    }

    public String getOnlineRequestsCounter() {
        return onlineRequestsCounter;
    }

    public void setOnlineRequestsCounter(String onlineRequestsCounter) {
        this.onlineRequestsCounter = onlineRequestsCounter;
    }

    public String getTimeOutValue() {
        return timeOutValue;
    }

    public void setTimeOutValue(String timeOutValue) {
        this.timeOutValue = timeOutValue;
    }

    public String getTtq() {
        return ttq;
    }

    public void setTtq(String ttq) {
        this.ttq = ttq;
    }

    public String getTerminalVersionNum() {
        return terminalVersionNum;
    }

    public void setTerminalVersionNum(String terminalVersionNum) {
        this.terminalVersionNum = terminalVersionNum;
    }

    public String getZeroAmountAllowedFlag() {
        return zeroAmountAllowedFlag;
    }

    public void setZeroAmountAllowedFlag(String zeroAmountAllowedFlag) {
        this.zeroAmountAllowedFlag = zeroAmountAllowedFlag;
    }

    public String getStatusCheckSupportFlag() {
        return statusCheckSupportFlag;
    }

    public void setStatusCheckSupportFlag(String statusCheckSupportFlag) {
        this.statusCheckSupportFlag = statusCheckSupportFlag;
    }

    @Override
    public String toString() {
        // Concatenates all sixteen fields in declaration order on one line, each value wrapped in
        // single quotes, so an unset kernelId shows as kernelId='null' rather than being left out.
        return "TermParamDisCover{" +
                "kernelId='" + kernelId + '\'' +
                ", terminalType='" + terminalType + '\'' +
                ", terFloorLimit='" + terFloorLimit + '\'' +
                ", terCountryCode='" + terCountryCode + '\'' +
                ", terCurrencyCode='" + terCurrencyCode + '\'' +
                ", terminalCapa='" + terminalCapa + '\'' +
                ", extendedSelection='" + extendedSelection + '\'' +
                ", onlineRequestsCounter='" + onlineRequestsCounter + '\'' +
                ", timeOutValue='" + timeOutValue + '\'' +
                ", ttq='" + ttq + '\'' +
                ", terminalVersionNum='" + terminalVersionNum + '\'' +
                ", zeroAmountAllowedFlag='" + zeroAmountAllowedFlag + '\'' +
                ", statusCheckSupportFlag='" + statusCheckSupportFlag + '\'' +
                ", floorLimit='" + floorLimit + '\'' +
                ", CVMLimit='" + CVMLimit + '\'' +
                ", transLimit='" + transLimit + '\'' +
                '}';
    }
}
