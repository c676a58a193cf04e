/*
 * Carries a contactless parameter set of TAC values, limits, transaction type and terminal-side
 * values, all as strings, on top of CLAIDData. Setters store each value and getters return it
 * unchanged. VerifyValidity is the only logic. There is no toString override, so printing an
 * instance uses whatever the superclass chain provides.
 */
package com.ixritec.emvprocess.bean;

import android.text.TextUtils;

import com.ixritec.emvprocess.utils.StringUtil;

public class CLRupayAIDData extends CLAIDData {

    /**
     * Every field starts null and stays null until its setter runs. No getter supplies a default,
     * so readers must handle null.
     */
    private String CLtacDecline;
    private String CLtacOnline;
    private String CLtacDefault;
    private String CLFloorLimit;
    private String CLCVMLimit;
    private String CLTransLimit;
    private String transType_9C;
    /**
     * The terminal-side values sit beside the limits, and nothing here checks their length or
     * format.
     */
    private String CLCountryCode_9F1A;
    private String CLTerminalType_9F35;
    private String CLTerminalCap_9F33;
    private String CLExTerminalCap_9F40;
    private String POS_Entry_Mode_9F39;
    private String Interface_Device_SN_9F1E;

    /**
     * Applies the same rule as the other contactless parameter classes: null, empty, shorter than
     * 10 or odd-length input is rejected, and otherwise StringUtil.strISAN's result decides. A
     * 10-character value passes the length test, while a 9-character one returns false without
     * calling strISAN.
     */
    @Override
    public boolean VerifyValidity(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        int valueLen = value.length();
        // Both tests share one branch, so a caller cannot tell a short value from an odd-length
        // one by the result alone.
        if (valueLen < 10 || valueLen % 2 != 0) {
            return false;
        }
        return StringUtil.strISAN(value);
    }

    public String getCLtacDecline() {
        return CLtacDecline;
    }

    public void setCLtacDecline(String CLtacDecline) {
        this.CLtacDecline = CLtacDecline;
    }

    public String getCLtacOnline() {
        return CLtacOnline;
    }

    public void setCLtacOnline(String CLtacOnline) {
        this.CLtacOnline = CLtacOnline;
    }

    public String getCLtacDefault() {
        return CLtacDefault;
    }

    public void setCLtacDefault(String CLtacDefault) {
        this.CLtacDefault = CLtacDefault;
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

    public String getPOS_Entry_Mode_9F39() {
        return POS_Entry_Mode_9F39;
    }

    public void setPOS_Entry_Mode_9F39(String POS_Entry_Mode_9F39) {
        this.POS_Entry_Mode_9F39 = POS_Entry_Mode_9F39;
    }

    public String getInterface_Device_SN_9F1E() {
        return Interface_Device_SN_9F1E;
    }

    public void setInterface_Device_SN_9F1E(String Interface_Device_SN_9F1E) {
        this.Interface_Device_SN_9F1E = Interface_Device_SN_9F1E;
    }
}
