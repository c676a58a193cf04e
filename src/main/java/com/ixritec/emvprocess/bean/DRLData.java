/*
 * Holds one DRL entry keyed by a program ID and turns it into the SDK's DRL object through
 * toSDKDRL. Setters store raw strings. The three limit getters reformat their value through
 * TransAmount.drlAmount8Bytes on every read, while the other getters return fields unchanged.
 * toSDKDRL copies each value through these getters, so the SDK object gets the reformatted limits,
 * whereas toString prints the raw strings. Set all fields before calling toSDKDRL, because it
 * reads them at call time and later setter calls do not reach an object already built.
 */
package com.ixritec.emvprocess.bean;

import sdk4.jalrarix.libemvbinder.DRL;

public class DRLData {

    private String programID_9F5A;
    /**
     * programIDLen is stored separately from programID_9F5A and is not derived from it; nothing
     * here keeps the two in step.
     */
    private String programIDLen;
    private String DRLEnableFlag;
    /**
     * The enable switches and option are strings and are passed to the SDK setters unchanged.
     */
    private String enableStatusCheck;
    private String enableAmountZeroOption;
    private String amountZeroOption;
    private String enableTransLimit;
    private String enableCVMLimit;
    private String enableFloorLimit;
    private String CLTransLimit;
    private String CLCVMLimit;
    private String CLFloorLimit;
    private String TTQ_byte2;
    private String CLNotAllowFlag;

    public String getProgramID_9F5A() {
        return programID_9F5A;
    }

    public void setProgramID_9F5A(String programID_9F5A) {
        this.programID_9F5A = programID_9F5A;
    }

    public String getProgramIDLen() {
        return programIDLen;
    }

    public void setProgramIDLen(String programIDLen) {
        this.programIDLen = programIDLen;
    }

    public String getDRLEnableFlag() {
        return DRLEnableFlag;
    }

    public void setDRLEnableFlag(String DRLEnableFlag) {
        this.DRLEnableFlag = DRLEnableFlag;
    }

    public String getEnableStatusCheck() {
        return enableStatusCheck;
    }

    public void setEnableStatusCheck(String enableStatusCheck) {
        this.enableStatusCheck = enableStatusCheck;
    }

    public String getEnableAmountZeroOption() {
        return enableAmountZeroOption;
    }

    public void setEnableAmountZeroOption(String enableAmountZeroOption) {
        this.enableAmountZeroOption = enableAmountZeroOption;
    }

    public String getAmountZeroOption() {
        return amountZeroOption;
    }

    public void setAmountZeroOption(String amountZeroOption) {
        this.amountZeroOption = amountZeroOption;
    }

    public String getEnableTransLimit() {
        return enableTransLimit;
    }

    public void setEnableTransLimit(String enableTransLimit) {
        this.enableTransLimit = enableTransLimit;
    }

    public String getEnableCVMLimit() {
        return enableCVMLimit;
    }

    public void setEnableCVMLimit(String enableCVMLimit) {
        this.enableCVMLimit = enableCVMLimit;
    }

    public String getEnableFloorLimit() {
        return enableFloorLimit;
    }

    public void setEnableFloorLimit(String enableFloorLimit) {
        this.enableFloorLimit = enableFloorLimit;
    }

    /**
     * Returns the stored limit reformatted by TransAmount.drlAmount8Bytes rather than the raw
     * value. The conversion runs on each call and leaves the stored field as it was.
     */
    public String getCLTransLimit() {
        return TransAmount.drlAmount8Bytes(CLTransLimit);
    }

    /**
     * Stores the raw value; the getter, not the setter, applies the conversion.
     */
    public void setCLTransLimit(String CLTransLimit) {
        this.CLTransLimit = CLTransLimit;
    }

    public String getCLCVMLimit() {
        return TransAmount.drlAmount8Bytes(CLCVMLimit);
    }

    public void setCLCVMLimit(String CLCVMLimit) {
        this.CLCVMLimit = CLCVMLimit;
    }

    public String getCLFloorLimit() {
        return TransAmount.drlAmount8Bytes(CLFloorLimit);
    }

    public void setCLFloorLimit(String CLFloorLimit) {
        this.CLFloorLimit = CLFloorLimit;
    }

    public String getTTQ_byte2() {
        return TTQ_byte2;
    }

    public void setTTQ_byte2(String TTQ_byte2) {
        this.TTQ_byte2 = TTQ_byte2;
    }

    public String getCLNotAllowFlag() {
        return CLNotAllowFlag;
    }

    public void setCLNotAllowFlag(String CLNotAllowFlag) {
        this.CLNotAllowFlag = CLNotAllowFlag;
    }

    /**
     * Builds a new SDK DRL on each call and maps each field to one setter. The three enable
     * switches go to the RCTL, CVM-limit and floor-limit check flags, and the three limits reach
     * the Paywave limit setters.
     */
    public DRL toSDKDRL() {
        DRL drl = new DRL();
        drl.setmPID(getProgramID_9F5A());
        drl.setmPIDLen(getProgramIDLen());
        drl.setmEnableFlag(getDRLEnableFlag());
        drl.setmStatusCheckFlag(getEnableStatusCheck());
        drl.setmAmtZeroCheckFlag(getEnableAmountZeroOption());
        drl.setmAmtZeroCheckOption(getAmountZeroOption());
        drl.setmRCTLCheckFlag(getEnableTransLimit());
        drl.setmCVMlimitCheckFlag(getEnableCVMLimit());
        drl.setmFloorLimitCheckFlag(getEnableFloorLimit());
        // These three go through the converting getters, so the SDK receives drlAmount8Bytes
        // output rather than what was set.
        drl.setmPaywaveTransLimit(getCLTransLimit());
        drl.setmPaywaveCVMLimit(getCLCVMLimit());
        drl.setmPaywaveFloorLimit(getCLFloorLimit());
        drl.setmTermQuali_byte2(getTTQ_byte2());
        drl.setmCLNotAllowFlag(getCLNotAllowFlag());
        return drl;
    }

    /**
     * Prints the raw stored limits rather than the converted ones toSDKDRL sends. Logged limits
     * can therefore differ in form from what the SDK receives.
     */
    @Override
    public String toString() {
        return "DRLData{" +
                "programID_9F5A='" + programID_9F5A + '\'' +
                ", programIDLen='" + programIDLen + '\'' +
                ", DRLEnableFlag='" + DRLEnableFlag + '\'' +
                ", enableStatusCheck='" + enableStatusCheck + '\'' +
                ", enableAmountZeroOption='" + enableAmountZeroOption + '\'' +
                ", amountZeroOption='" + amountZeroOption + '\'' +
                ", enableTransLimit='" + enableTransLimit + '\'' +
                ", enableCVMLimit='" + enableCVMLimit + '\'' +
                ", enableFloorLimit='" + enableFloorLimit + '\'' +
                ", CLTransLimit='" + CLTransLimit + '\'' +
                ", CLCVMLimit='" + CLCVMLimit + '\'' +
                ", CLFloorLimit='" + CLFloorLimit + '\'' +
                ", TTQ_byte2='" + TTQ_byte2 + '\'' +
                ", CLNotAllowFlag='" + CLNotAllowFlag + '\'' +
                '}';
    }
}
