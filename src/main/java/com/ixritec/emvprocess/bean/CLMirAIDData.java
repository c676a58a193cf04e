/*
 * Stores contactless AID parameters as Strings on CLAIDData: five amount limits tagged DF51 to
 * DF56, a TPM capability, a data exchange list and the 9C transaction type. Setters store values
 * unchanged and getters return them, so any conversion or check happens outside this class.
 * VerifyValidity tests only its argument, and toString prints the declared fields on one line.
 */
package com.ixritec.emvprocess.bean;

import android.text.TextUtils;

import com.ixritec.emvprocess.utils.StringUtil;

public class CLMirAIDData extends CLAIDData {
    
    /**
     * As the notes beside each limit say, the hex digits are an integer count of minor units:
     * 00002710 is 10000, read as 100.00.
     */
    private String CLNOCVMLimit_DF52; // 0x格式，不带小数点,例：000186A0 = 100000 = 1000.00
    private String CLFloorLimit_DF51; // 0x格式，不带小数点,例：000186A0 = 100000 = 1000.00
    private String CLTransLimitCDCVM_DF54;// 0x格式，不带小数点,例：000186A0 = 100000 = 1000.00
    private String CLTransLimitNoCDCVM_DF53;// 0x格式，不带小数点,例：000186A0 = 100000 = 1000.00
    private String TransRecoveryLimit_DF56; // 0x格式，不带小数点,例：000186A0 = 100000 = 1000.00
    /**
     * Has no tag suffix or format note, and is kept as an opaque string.
     */
    private String dataExchangeList;
    private String TerminalTPMCap_DF55; //0x格式
    private String transType_9C; //string, 0x格式   ，例：00：Goods；09：Cashback

    /**
     * A null or empty argument gives false. After that, the length must be even and at least 10
     * before StringUtil.strISAN decides, so an 8-character string gives false. The stored limit
     * fields play no part in the result.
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

    public String getCLNOCVMLimit_DF52() {
        return CLNOCVMLimit_DF52;
    }

    public void setCLNOCVMLimit_DF52(String CLNOCVMLimit_DF52) {
        this.CLNOCVMLimit_DF52 = CLNOCVMLimit_DF52;
    }

    public String getCLFloorLimit_DF51() {
        return CLFloorLimit_DF51;
    }

    public void setCLFloorLimit_DF51(String CLFloorLimit_DF51) {
        this.CLFloorLimit_DF51 = CLFloorLimit_DF51;
    }

    public String getCLTransLimitCDCVM_DF54() {
        return CLTransLimitCDCVM_DF54;
    }

    public void setCLTransLimitCDCVM_DF54(String CLTransLimitCDCVM_DF54) {
        this.CLTransLimitCDCVM_DF54 = CLTransLimitCDCVM_DF54;
    }

    public String getCLTransLimitNoCDCVM_DF53() {
        return CLTransLimitNoCDCVM_DF53;
    }

    public void setCLTransLimitNoCDCVM_DF53(String CLTransLimitNoCDCVM_DF53) {
        this.CLTransLimitNoCDCVM_DF53 = CLTransLimitNoCDCVM_DF53;
    }


    public String getTransRecoveryLimit_DF56() {
        return TransRecoveryLimit_DF56;
    }

    public void setTransRecoveryLimit_DF56(String transRecoveryLimit_DF56) {
        TransRecoveryLimit_DF56 = transRecoveryLimit_DF56;
    }

    public String getDataExchangeList() {
        return dataExchangeList;
    }

    public void setDataExchangeList(String dataExchangeList) {
        this.dataExchangeList = dataExchangeList;
    }

    public String getTerminalTPMCap_DF55() {
        return TerminalTPMCap_DF55;
    }

    public void setTerminalTPMCap_DF55(String terminalTPMCap_DF55) {
        TerminalTPMCap_DF55 = terminalTPMCap_DF55;
    }

    public String getTransType_9C() {
        return transType_9C;
    }

    public void setTransType_9C(String transType_9C) {
        this.transType_9C = transType_9C;
    }

    /**
     * Prints only the eight fields declared here, in declaration order, with null shown for any
     * unset one.
     */
    @Override
    public String toString() {
        return "CLMirAIDData{" +
                "CLNOCVMLimit_DF52='" + CLNOCVMLimit_DF52 + '\'' +
                ", CLFloorLimit_DF51='" + CLFloorLimit_DF51 + '\'' +
                ", CLTransLimitCDCVM_DF54='" + CLTransLimitCDCVM_DF54 + '\'' +
                ", CLTransLimitNoCDCVM_DF53='" + CLTransLimitNoCDCVM_DF53 + '\'' +
                ", TransRecoveryLimit_DF56='" + TransRecoveryLimit_DF56 + '\'' +
                ", dataExchangeList='" + dataExchangeList + '\'' +
                ", TerminalTPMCap_DF55='" + TerminalTPMCap_DF55 + '\'' +
                ", transType_9C='" + transType_9C + '\'' +
                '}';
    }
}
