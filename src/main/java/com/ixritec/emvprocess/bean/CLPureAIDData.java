/*
 * Holds one contactless application's parameter set as strings and two single-byte flags, on top
 * of the fields CLAIDData provides. Values go in only through setters and come out through getters
 * or toString, with no checks in between. The one piece of logic is VerifyValidity, which screens
 * a candidate string by length and then defers to StringUtil.strISAN.
 */
package com.ixritec.emvprocess.bean;

import android.text.TextUtils;

import com.ixritec.emvprocess.utils.StringUtil;

public class CLPureAIDData extends CLAIDData {

    /**
     * Limits are kept exactly as the caller gives them, with no parsing or range checks. Their
     * format is therefore set by whoever fills and reads this object.
     */
    private String CLFloorLimit;
    private String CLCVMLimit;
    private String CLTransLimit;
    /**
     * The three TAC fields are independent here; nothing links one to another or requires all
     * three to be set.
     */
    private String TACDefault_DF8120;
    private String TACOnline_DF8122;
    private String TACDenial_DF8121;
    private String TTQ_9F66;
    private String transType_9C;

    /**
     * Both flags are 0 until set. In toString, byte concatenation prints them as signed decimals,
     * so a stored 0xFF shows as -1.
     */
    private byte statusCheckSupportFlg; // 1 byte
    private byte zeroAmountAllowedFlg;  // 1 byte
    private String mATOL;
    private String mMTOL;
    private String mCTLSAppCapa;
    private String terFloorLimit;

    /**
     * Returns false for null or empty input, for fewer than 10 characters, or for an odd character
     * count. Only a value that passes all three tests reaches StringUtil.strISAN, and its answer
     * is returned as is. For example, 8 or 11 characters fail here, while 12 characters go on to
     * strISAN.
     */
    @Override
    public boolean VerifyValidity(String value) {
        // The empty check runs first so that length() below is never called on null.
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        int valueLen = value.length();
        if (valueLen < 10 || valueLen % 2 != 0) {
            return false;
        }
        return StringUtil.strISAN(value);
    }

    public String getTACDefault_DF8120() {
        return TACDefault_DF8120;
    }

    public void setTACDefault_DF8120(String TACDefault_DF8120) {
        this.TACDefault_DF8120 = TACDefault_DF8120;
    }

    public String getTACOnline_DF8122() {
        return TACOnline_DF8122;
    }

    public void setTACOnline_DF8122(String TACOnline_DF8122) {
        this.TACOnline_DF8122 = TACOnline_DF8122;
    }

    public String getTACDenial_DF8121() {
        return TACDenial_DF8121;
    }

    public void setTACDenial_DF8121(String TACDenial_DF8121) {
        this.TACDenial_DF8121 = TACDenial_DF8121;
    }

    public byte getStatusCheckSupportFlg() {
        return statusCheckSupportFlg;
    }

    public void setStatusCheckSupportFlg(byte statusCheckSupportFlg) {
        this.statusCheckSupportFlg = statusCheckSupportFlg;
    }

    public byte getZeroAmountAllowedFlg() {
        return zeroAmountAllowedFlg;
    }

    public void setZeroAmountAllowedFlg(byte zeroAmountAllowedFlg) {
        this.zeroAmountAllowedFlg = zeroAmountAllowedFlg;
    }

    public String getmATOL() {
        return mATOL;
    }

    public void setmATOL(String mATOL) {
        this.mATOL = mATOL;
    }

    public String getmMTOL() {
        return mMTOL;
    }

    public void setmMTOL(String mMTOL) {
        this.mMTOL = mMTOL;
    }

    public String getmCTLSAppCapa() {
        return mCTLSAppCapa;
    }

    public void setmCTLSAppCapa(String mCTLSAppCapa) {
        this.mCTLSAppCapa = mCTLSAppCapa;
    }

    public String getTerFloorLimit() {
        return terFloorLimit;
    }

    public void setTerFloorLimit(String terFloorLimit) {
        this.terFloorLimit = terFloorLimit;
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

    public String getTTQ_9F66() {
        return TTQ_9F66;
    }

    public void setTTQ_9F66(String TTQ_9F66) {
        this.TTQ_9F66 = TTQ_9F66;
    }

    public String getTransType_9C() {
        return transType_9C;
    }

    public void setTransType_9C(String transType_9C) {
        this.transType_9C = transType_9C;
    }

    /**
     * Appends a newline after each String field, but the two byte flags get none, so they share a
     * line with mATOL. Unset String fields print as null.
     */
    @Override
    public String toString() {
        return "CLPureAIDData{" +
                "CLFloorLimit='" + CLFloorLimit + '\'' + "\n" +
                ", CLCVMLimit='" + CLCVMLimit + '\'' + "\n" +
                ", CLTransLimit='" + CLTransLimit + '\'' + "\n" +
                ", TACDefault_DF8120='" + TACDefault_DF8120 + '\'' + "\n" +
                ", TACOnline_DF8122='" + TACOnline_DF8122 + '\'' + "\n" +
                ", TACDenial_DF8121='" + TACDenial_DF8121 + '\'' + "\n" +
                ", TTQ_9F66='" + TTQ_9F66 + '\'' + "\n" +
                ", transType_9C='" + transType_9C + '\'' + "\n" +
                ", statusCheckSupportFlg=" + statusCheckSupportFlg +
                ", zeroAmountAllowedFlg=" + zeroAmountAllowedFlg +
                ", mATOL='" + mATOL + '\'' + "\n" +
                ", mMTOL='" + mMTOL + '\'' + "\n" +
                ", mCTLSAppCapa='" + mCTLSAppCapa + '\'' + "\n" +
                ", terFloorLimit='" + terFloorLimit + '\'' + "\n" +
                '}';
    }
}
