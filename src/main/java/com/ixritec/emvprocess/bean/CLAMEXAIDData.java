/*
 * Holds one AID's contactless settings as plain String fields, extending CLAIDData and overriding
 * its VerifyValidity check. Values go in and out only through the paired setters and getters.
 * Nothing here parses, converts or cross-checks them, so the hex amount and HEX encodings noted
 * beside each field are up to the caller. toString prints only the fields declared here, one per
 * line.
 */
package com.ixritec.emvprocess.bean;

import android.text.TextUtils;

import com.ixritec.emvprocess.utils.StringUtil;

public class CLAMEXAIDData extends CLAIDData {

    private String MercNameORLocation_9F4E; //string， ASC 字符串
    /**
     * The three limits are hex strings with two implied decimals, following the pattern noted
     * beside them: 00002710 is 10000, read as 100.00. None of the setters enforce this.
     */
    private String CLFloorLimit; //string， 0x格式，例：000003E8(10.00)
    private String CLCVMLimit; //string， 0x格式，例：000003E8(10.00)
    private String CLTransLimit; //string， 0x格式，例：00000000(0) or 000F4240（1000.00）
    private String IACDefault_9F0D; //string HEX
    private String IACDenial_9F0E; //string HEX
    private String IACOnline_9F0F; //string HEX
    private String TACDefault_DF8120; //string HEX
    private String TACDenial_DF8121; //string HEX
    private String TACOnline_DF8122; //string HEX
    private String TTQ_9F66; //string，HEX
    private String transType_9C; //string, 0x格式   ，例：00：Goods；09：Cashback


    /**
     * Checks only the argument, never this object's fields. It returns false for null or empty
     * input, since TextUtils.isEmpty treats both as empty, and false for an odd length or fewer
     * than 10 characters. Otherwise it returns whatever StringUtil.strISAN returns. For example, a
     * 9-character string fails the length test and the && chain short-circuits before strISAN is
     * called, while a 10-character string is passed on to it.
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



    public String getMercNameORLocation_9F4E() {
        return MercNameORLocation_9F4E;
    }

    public void setMercNameORLocation_9F4E(String mercNameORLocation_9F4E) {
        MercNameORLocation_9F4E = mercNameORLocation_9F4E;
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

    public String getIACDefault_9F0D() {
        return IACDefault_9F0D;
    }

    public void setIACDefault_9F0D(String IACDefault_9F0D) {
        this.IACDefault_9F0D = IACDefault_9F0D;
    }

    public String getIACDenial_9F0E() {
        return IACDenial_9F0E;
    }

    public void setIACDenial_9F0E(String IACDenial_9F0E) {
        this.IACDenial_9F0E = IACDenial_9F0E;
    }

    public String getIACOnline_9F0F() {
        return IACOnline_9F0F;
    }

    public void setIACOnline_9F0F(String IACOnline_9F0F) {
        this.IACOnline_9F0F = IACOnline_9F0F;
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

    public String getTACDefault_DF8120() {
        return TACDefault_DF8120;
    }

    public void setTACDefault_DF8120(String TACDefault_DF8120) {
        this.TACDefault_DF8120 = TACDefault_DF8120;
    }

    public String getTACDenial_DF8121() {
        return TACDenial_DF8121;
    }

    public void setTACDenial_DF8121(String TACDenial_DF8121) {
        this.TACDenial_DF8121 = TACDenial_DF8121;
    }

    public String getTACOnline_DF8122() {
        return TACOnline_DF8122;
    }

    public void setTACOnline_DF8122(String TACOnline_DF8122) {
        this.TACOnline_DF8122 = TACOnline_DF8122;
    }

    /**
     * Builds a multi-line dump in which every field after the first starts on a new line, and
     * unset fields appear as the text null. Fields inherited from CLAIDData are not included
     * because super.toString() is not called.
     */
    @Override
    public String toString() {
        return "CLAMEXAIDData{" +
                "MercNameORLocation_9F4E='" + MercNameORLocation_9F4E + '\'' +
                "\n, CLFloorLimit='" + CLFloorLimit + '\'' +
                "\n, CLCVMLimit='" + CLCVMLimit + '\'' +
                "\n, CLTransLimit='" + CLTransLimit + '\'' +
                "\n, IACDefault_9F0D='" + IACDefault_9F0D + '\'' +
                "\n, IACDenial_9F0E='" + IACDenial_9F0E + '\'' +
                "\n, IACOnline_9F0F='" + IACOnline_9F0F + '\'' +
                "\n, TACDefault_DF8120='" + TACDefault_DF8120 + '\'' +
                "\n, TACDenial_DF8121='" + TACDenial_DF8121 + '\'' +
                "\n, TACOnline_DF8122='" + TACOnline_DF8122 + '\'' +
                "\n, TTQ_9F66='" + TTQ_9F66 + '\'' +
                "\n, transType_9C='" + transType_9C + '\'' +
                "\n}";
    }
}
