/*
 * Keeps contactless AID settings as Strings on CLAIDData: three amount limits, enable switches for
 * those limits, status-check and zero-amount options, the 9F66 TTQ and a DRL switch. Values pass
 * through the setters and getters unchanged, and the class reads none of them itself.
 * VerifyValidity applies the shared argument check, and toString lists the declared fields one per
 * line.
 */
package com.ixritec.emvprocess.bean;

import android.text.TextUtils;

import com.ixritec.emvprocess.utils.StringUtil;

public class CLPayWaveAIDData extends CLAIDData {

    /**
     * The limits are hex amount strings with two implied decimals, so 00002710 gives 10000, read
     * as 100.00. Nothing in this class checks the format.
     */
    private String CLFloorLimit; //string： hex格式，例：000003E8(10.00)
    private String CLTransLimit; //string， 0x格式，例：000F4240  = 1000.00
    private String CLCVMLimit; //string， 0x格式，例：000F4240  = 1000.00
    /**
     * The enable values and amountZeroOption are Strings, so any value or null is accepted. Each
     * switch is stored apart from the value it is named after, and the class never combines them.
     */
    private  String enableStatusCheck    ;
    private  String enableAmountZeroOption;
    private  String amountZeroOption    ;

    private  String enableFloorLimit;
    private  String enableTransLimit;
    private  String enableCVMLimit;

    private String TTQ_9F66; //string，HEX
    private  String enableDRL ;

    /**
     * Ignores this object's fields and judges only the argument: it must be non-empty, have an
     * even length of at least 10, and pass StringUtil.strISAN. A 10-character string reaches
     * strISAN, while null or an 11-character string returns false.
     */
    @Override
    public boolean VerifyValidity(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            int len = str.length();
            if (len >= 10 && len % 2 == 0 && StringUtil.strISAN(str)) {
                return true;
            }
            return false;
        }
    }

    public String getCLFloorLimit() {
        return CLFloorLimit;
    }

    public void setCLFloorLimit(String CLFloorLimit) {
        this.CLFloorLimit = CLFloorLimit;
    }

    public String getCLTransLimit() {
        return CLTransLimit;
    }

    public void setCLTransLimit(String CLTransLimit) {
        this.CLTransLimit = CLTransLimit;
    }

    public String getCLCVMLimit() {
        return CLCVMLimit;
    }

    public void setCLCVMLimit(String CLCVMLimit) {
        this.CLCVMLimit = CLCVMLimit;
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

    public String getEnableFloorLimit() {
        return enableFloorLimit;
    }

    public void setEnableFloorLimit(String enableFloorLimit) {
        this.enableFloorLimit = enableFloorLimit;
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

    public String getTTQ_9F66() {
        return TTQ_9F66;
    }

    public void setTTQ_9F66(String TTQ_9F66) {
        this.TTQ_9F66 = TTQ_9F66;
    }

    public String getEnableDRL() {
        return enableDRL;
    }

    public void setEnableDRL(String enableDRL) {
        this.enableDRL = enableDRL;
    }

    /**
     * Newline-separated dump of the eleven fields declared here, with null for any unset one.
     * Inherited CLAIDData fields are not printed since super.toString() is not called.
     */
    @Override
    public String toString() {
        return "CLPayWaveAIDData{" +
                "CLFloorLimit='" + CLFloorLimit + '\'' +
                "\n, CLTransLimit='" + CLTransLimit + '\'' +
                "\n, CLCVMLimit='" + CLCVMLimit + '\'' +
                "\n, enableStatusCheck='" + enableStatusCheck + '\'' +
                "\n, enableAmountZeroOption='" + enableAmountZeroOption + '\'' +
                "\n, amountZeroOption='" + amountZeroOption + '\'' +
                "\n, enableFloorLimit='" + enableFloorLimit + '\'' +
                "\n, enableTransLimit='" + enableTransLimit + '\'' +
                "\n, enableCVMLimit='" + enableCVMLimit + '\'' +
                "\n, TTQ_9F66='" + TTQ_9F66 + '\'' +
                "\n, enableDRL='" + enableDRL + '\'' +
                "\n}";
    }
}
