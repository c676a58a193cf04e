/*
 * Stores a contactless parameter set of three limits, a group of enable switches and an
 * amount-zero option, all as strings, extending CLAIDData. Each switch sits beside the limit or
 * check it names, but the class never reads one to gate another. That pairing is left to the code
 * that consumes the getters. VerifyValidity screens input strings, and toString puts every field
 * on its own line.
 */
package com.ixritec.emvprocess.bean;

import android.text.TextUtils;

import com.ixritec.emvprocess.utils.StringUtil;

public class CLqPBOCAIDData extends CLAIDData {

    private String CLFloorLimit;
    private String CLTransLimit;
    private String CLCVMLimit;

    /**
     * The switches are strings, not booleans, so their accepted values are whatever the consumer
     * compares against. An unset switch is null, not false.
     */
    private String enableStatusCheck;
    private String enableAmountZeroOption;
    /**
     * amountZeroOption is stored separately from enableAmountZeroOption, and setting one does not
     * change the other.
     */
    private String amountZeroOption;
    private String enableFloorLimit;
    private String enableTransLimit;
    private String enableCVMLimit;

    private String TTQ_9F66;

    /**
     * Returns false for null, empty, fewer than 10 characters or an odd length, and otherwise
     * returns StringUtil.strISAN's answer. For example, 14 characters reach strISAN and 7 do not.
     */
    @Override
    public boolean VerifyValidity(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        int valueLen = value.length();
        if (valueLen < 10 || valueLen % 2 != 0) {
            return false;
        }
        return StringUtil.strISAN(value);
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

    /**
     * Prints each field followed by a newline, in declaration order, with limits before switches.
     * Null fields show as null.
     */
    @Override
    public String toString() {
        return "CLqPBOCAIDData{" +
                "CLFloorLimit='" + CLFloorLimit + '\'' + "\n" +
                ", CLTransLimit='" + CLTransLimit + '\'' + "\n" +
                ", CLCVMLimit='" + CLCVMLimit + '\'' + "\n" +
                ", enableStatusCheck='" + enableStatusCheck + '\'' + "\n" +
                ", enableAmountZeroOption='" + enableAmountZeroOption + '\'' + "\n" +
                ", amountZeroOption='" + amountZeroOption + '\'' + "\n" +
                ", enableFloorLimit='" + enableFloorLimit + '\'' + "\n" +
                ", enableTransLimit='" + enableTransLimit + '\'' + "\n" +
                ", enableCVMLimit='" + enableCVMLimit + '\'' + "\n" +
                ", TTQ_9F66='" + TTQ_9F66 + '\'' + "\n" +
                '}';
    }
}
