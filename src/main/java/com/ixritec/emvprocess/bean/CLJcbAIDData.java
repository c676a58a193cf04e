/*
 * Carries contactless AID settings as String fields on top of CLAIDData: limits, combination
 * options, a static interchange profile, a removal timeout, the 9C transaction type and a group of
 * CL-prefixed terminal values tagged 9F1A, 9F35, 9F33 and 9F40. Each field is set and read through
 * its own accessor pair with no parsing or validation. VerifyValidity checks only the string it is
 * given, and toString renders every declared field on one line.
 */
package com.ixritec.emvprocess.bean;

import android.text.TextUtils;

import com.ixritec.emvprocess.utils.StringUtil;

public class CLJcbAIDData extends CLAIDData{

    /**
     * Fields without a tag suffix have no format note here; they are stored exactly as set,
     * including null.
     */
    private String CombinationOptions;
    private String CLFloorLimit ;
    private String CLCVMLimit ;
    private String CLTransLimit ;
    private String TerminalInterchangeProfile_static ;
    private String RemovalTimeout;
    private String transType_9C; //string, 0x格式   ，例：00：Goods；09：Cashback

    /**
     * These CL-prefixed terminal values are kept per AID in this object, and nothing here ties
     * them to any other terminal settings.
     */
    private String CLCountryCode_9F1A;
    private String CLTerminalType_9F35;
    private String CLTerminalCap_9F33;
    private String CLExTerminalCap_9F40;


    /**
     * Returns true only when the argument is non-empty, has an even length of at least 10 and
     * passes StringUtil.strISAN. For instance, a 12-character input reaches strISAN, whereas an
     * 11-character input returns false without calling it. The object's own fields are not
     * consulted.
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

    public String getCombinationOptions() {
        return CombinationOptions;
    }

    public void setCombinationOptions(String combinationOptions) {
        CombinationOptions = combinationOptions;
    }

    public String getCLFloorLimit() {
        return CLFloorLimit;
    }

    public void setCLFloorLimit(String CLFloorLimit) {
        this.CLFloorLimit = CLFloorLimit;
    }

    public String getCLCVMLimit() {
        return CLCVMLimit;
    }

    public void setCLCVMLimit(String CLCVMLimit) {
        this.CLCVMLimit = CLCVMLimit;
    }

    public String getCLTransLimit() {
        return CLTransLimit;
    }

    public void setCLTransLimit(String CLTransLimit) {
        this.CLTransLimit = CLTransLimit;
    }

    public String getTerminalInterchangeProfile_static() {
        return TerminalInterchangeProfile_static;
    }

    public void setTerminalInterchangeProfile_static(String terminalInterchangeProfile_static) {
        TerminalInterchangeProfile_static = terminalInterchangeProfile_static;
    }

    public String getRemovalTimeout() {
        return RemovalTimeout;
    }

    public void setRemovalTimeout(String removalTimeout) {
        RemovalTimeout = removalTimeout;
    }

    public String getTransType_9C() {
        return transType_9C;
    }

    public void setTransType_9C(String transType_9C) {
        this.transType_9C = transType_9C;
    }

    public String getCLCountryCode_9F1A() {
        return CLCountryCode_9F1A;
    }

    public void setCLCountryCode_9F1A(String CLCountryCode_9F1A) {
        this.CLCountryCode_9F1A = CLCountryCode_9F1A;
    }

    public String getCLTerminalType_9F35() {
        return CLTerminalType_9F35;
    }

    public void setCLTerminalType_9F35(String CLTerminalType_9F35) {
        this.CLTerminalType_9F35 = CLTerminalType_9F35;
    }

    public String getCLTerminalCap_9F33() {
        return CLTerminalCap_9F33;
    }

    public void setCLTerminalCap_9F33(String CLTerminalCap_9F33) {
        this.CLTerminalCap_9F33 = CLTerminalCap_9F33;
    }

    public String getCLExTerminalCap_9F40() {
        return CLExTerminalCap_9F40;
    }

    public void setCLExTerminalCap_9F40(String CLExTerminalCap_9F40) {
        this.CLExTerminalCap_9F40 = CLExTerminalCap_9F40;
    }

    /**
     * Single-line form, unlike the newline-separated dumps in the AMEX and PayWave classes.
     * Inherited CLAIDData fields are left out since super.toString() is not called.
     */
    @Override
    public String toString() {
        return "CLJcbAIDData{" +
                "CombinationOptions='" + CombinationOptions + '\'' +
                ", CLFloorLimit='" + CLFloorLimit + '\'' +
                ", CLCVMLimit='" + CLCVMLimit + '\'' +
                ", CLTransLimit='" + CLTransLimit + '\'' +
                ", TerminalInterchangeProfile_static='" + TerminalInterchangeProfile_static + '\'' +
                ", RemovalTimeout='" + RemovalTimeout + '\'' +
                ", transType_9C='" + transType_9C + '\'' +
                ", CLCountryCode_9F1A='" + CLCountryCode_9F1A + '\'' +
                ", CLTerminalType_9F35='" + CLTerminalType_9F35 + '\'' +
                ", CLTerminalCap_9F33='" + CLTerminalCap_9F33 + '\'' +
                ", CLExTerminalCap_9F40='" + CLExTerminalCap_9F40 + '\'' +
                '}';
    }
}
