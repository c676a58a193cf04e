/*
 * Holds outcome values for tags DF8129, DF8115 and DF8116 as hex strings, the raw outcome TLV
 * string, and a text message for each tag. The DF8129 and DF8116 message getters ignore their
 * stored fields and compute text from the first byte of the matching value through EMVUtil, while
 * the DF8115 message is returned as set.
 */
package com.ixritec.emvprocess.bean;

import com.ixritec.emvprocess.utils.ByteUtil;
import com.ixritec.emvprocess.utils.EMVUtil;

/**
 * Out come information
 */
public class OutComeData {

    // Tag DF8129 value
    private String DF8129_Value;

    // Tag DF8115 value
    private String DF8115_Value;

    // Tag DF8116 value
    private String DF8116_Value;

    // Tag DF8129 message
    private String DF8129_Msg;

    // Tag DF8115 message
    private String DF8115_Msg;

    // Tag DF8116 message
    private String DF8116_Msg;

    // Original OutCome data
    private String outComeTLVStr;

    public String getDF8129_Value() {
        return DF8129_Value;
    }

    public void setDF8129_Value(String DF8129_Value) {
        this.DF8129_Value = DF8129_Value;
    }

    public String getDF8115_Value() {
        return DF8115_Value;
    }

    public void setDF8115_Value(String DF8115_Value) {
        this.DF8115_Value = DF8115_Value;
    }

    public String getDF8116_Value() {
        return DF8116_Value;
    }

    public void setDF8116_Value(String DF8116_Value) {
        this.DF8116_Value = DF8116_Value;
    }

    /**
     * Decodes the hex value and passes only its first byte to EMVUtil.getOutComes, so the value
     * must hold at least one byte; returns null when no value is set.
     */
    public String getDF8129_Msg() {
        if (DF8129_Value != null) {
            byte[] df8129Bytes = ByteUtil.hexString2Bytes(DF8129_Value);
            return EMVUtil.getOutComes(df8129Bytes[0]);
        }
        return null;
    }

    /**
     * The stored text is only shown by toString; getDF8129_Msg never reads it.
     */
    public void setDF8129_Msg(String DF8129_Msg) {
        this.DF8129_Msg = DF8129_Msg;
    }

    public String getDF8115_Msg() {
        return DF8115_Msg;
    }

    public void setDF8115_Msg(String DF8115_Msg) {
        this.DF8115_Msg = DF8115_Msg;
    }

    /**
     * Same rule as getDF8129_Msg, using the first byte of DF8116_Value and EMVUtil.getDf8116.
     */
    public String getDF8116_Msg() {
        if (DF8116_Value != null) {
            byte[] df8116Bytes = ByteUtil.hexString2Bytes(DF8116_Value);
            return EMVUtil.getDf8116(df8116Bytes[0]);
        }
        return null;
    }

    public void setDF8116_Msg(String DF8116_Msg) {
        this.DF8116_Msg = DF8116_Msg;
    }

    public String getOutComeTLVStr() {
        return outComeTLVStr;
    }

    public void setOutComeTLVStr(String outComeTLVStr) {
        this.outComeTLVStr = outComeTLVStr;
    }

    /**
     * Prints the stored message fields, not the messages computed by the DF8129 and DF8116
     * getters.
     */
    @Override
    public String toString() {
        return "OutComeData{" +
                "DF8129_Value='" + DF8129_Value + '\'' +
                ", DF8115_Value='" + DF8115_Value + '\'' +
                ", DF8116_Value='" + DF8116_Value + '\'' +
                ", DF8129_Msg='" + DF8129_Msg + '\'' +
                ", DF8115_Msg='" + DF8115_Msg + '\'' +
                ", DF8116_Msg='" + DF8116_Msg + '\'' +
                ", outComeTLVStr='" + outComeTLVStr + '\'' +
                '}';
    }
}
