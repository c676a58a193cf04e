/*
 * Carries a host response (status, DE38, DE39, tags 91, 71 and 72 as strings, plus a quick chip
 * flag) and turns it into a byte record. getBytes builds that record as a status byte and two
 * response code bytes, then three length-prefixed blocks for DE38, tag 91 and the packed 71/72
 * scripts. packScriptData returns only the script TLVs as hex, and setOnlineData builds a similar
 * record under different length rules. getBytes writes its derived status back into transStatus,
 * so the order of setter calls and getBytes calls matters.
 */
package com.ixritec.emvprocess.bean;

import android.text.TextUtils;

import com.ixritec.emvprocess.Logger;
import com.ixritec.emvprocess.tlv.TlvUtil;
import com.ixritec.emvprocess.utils.ByteUtil;
import com.ixritec.emvprocess.utils.StringUtil;

import jalrarix.sdk4.libbasebinder.HEX;

public class OnlineResult {
    /**
     * Default constant value of transStatus.
     * -1 means that no value was set, so it is derived from DE39.
     */
    static final int defaultTransStatus = -1;

    /**
     * Starts at defaultTransStatus; after getBytes runs it holds the derived or clamped value, so
     * later DE39 changes no longer affect it unless setTransStatus puts -1 back.
     */
    private int transStatus = -1;
    /**
     * Hex string; getBytes decodes it with HEX.hexToBytes and keeps at most 22 bytes, while
     * setOnlineData passes it to ByteUtil.ascii2Bcd only when it has at most 20 characters.
     */
    private String tag91Data;
    /**
     * Values for tags 71 and 72; each non-empty one is packed by TlvUtil.pack, and tag 71 always
     * comes first in the output.
     */
    private String tag71Data;
    private String tag72Data;
    /**
     * Written as the string's own bytes rather than hex-decoded; getBytes keeps at most the first
     * 6 bytes.
     */
    private String DE38;
    /**
     * Response code; only a two-character value accepted by StringUtil.strISAN is copied into the
     * record's response code bytes.
     */
    private String DE39;

    /**
     * Whether quick chip for transaction
     */
    private boolean isQuickChip;

    public int getTransStatus() {
        return transStatus;
    }

    public void setTransStatus(int transStatus) {
        this.transStatus = transStatus;
    }

    public String getDE39() {
        return DE39;
    }

    public void setDE39(String DE39) {
        this.DE39 = DE39;
    }

    public String getDE38() {
        return DE38;
    }

    public void setDE38(String DE38) {
        this.DE38 = DE38;
    }

    public String getTag91Data() {
        return tag91Data;
    }

    public void setTag91Data(String tag91Data) {
        this.tag91Data = tag91Data;
    }

    public String getTag71Data() {
        return tag71Data;
    }

    public void setTag71Data(String tag71Data) {
        this.tag71Data = tag71Data;
    }

    public String getTag72Data() {
        return tag72Data;
    }

    public void setTag72Data(String tag72Data) {
        this.tag72Data = tag72Data;
    }

    public boolean isQuickChip() {
        return isQuickChip;
    }

    public void setQuickChip(boolean quickChip) {
        isQuickChip = quickChip;
    }

    /**
     * Builds the record in a 1024-byte scratch buffer, with len pointing at the next free byte,
     * and returns only the filled prefix. Example: DE39 "00", DE38 "123456", no tag 91 and no
     * scripts gives status 0, bytes 0x30 0x30, length byte 6 and the six ASCII bytes, then two
     * zero length bytes, 12 bytes in all.
     */
    public byte[] getBytes() {
        // Starts at 1 because index 0 is reserved for the status byte.
        int len = 1;
        byte SW1SW2Len = 2;
        byte[] tmpData = new byte[1024];
        byte[] ret;
        if (transStatus == defaultTransStatus){
            // Derive the status from DE39
            if (!TextUtils.isEmpty(DE39)){
                // Codes 00, 10 and 11 map to status 0, and 01 or 02 map to status 2; any other
                // code gets status 3 when strISAN accepts it and it has two characters, or status
                // 1 otherwise.
                if (DE39.equals("00") || DE39.equals("10") || DE39.equals("11")) {
                    transStatus = 0;
                } else if (DE39.equals("01") || DE39.equals("02")) {
                    transStatus = 2;
                } else {
                    if (StringUtil.strISAN(DE39) && DE39.length() == 2){
                        // Other two-character alphanumeric response codes
                        transStatus = 3;
                    } else {
                        // DE39 value is not as expected
                        transStatus = 1;
                    }
                }
            } else {
                // No DE39
                transStatus = 1;
            }
        } else if (transStatus < defaultTransStatus || transStatus > 4){
            // Out-of-range values
            transStatus = 1;
        }

        // Every path above leaves a value from 0 to 4: a derived status, a caller value already in
        // range, or 1 for anything below -1 or above 4.
        tmpData[0] = (byte) transStatus;

        // SW1 SW2
        byte[] sw1sw2 = new byte[] { 0, 0 };
        // Missing and malformed DE39 values both leave the two bytes as zeros, so status and
        // response code always take exactly three bytes.
        if (TextUtils.isEmpty(DE39)) {
            System.arraycopy(sw1sw2, 0, tmpData, len, SW1SW2Len);
        } else {
            if (StringUtil.strISAN(DE39) && DE39.length() == 2){
                sw1sw2 = DE39.getBytes();
                System.arraycopy(sw1sw2, 0, tmpData, len, SW1SW2Len);
            } else {
                // DE39 is not two alphanumeric characters, zero-filled
                System.arraycopy(sw1sw2, 0, tmpData, len, SW1SW2Len);
            }
        }
        len += SW1SW2Len;

        // Copies only the filled prefix so the log shows the bytes written so far rather than the
        // whole 1024-byte buffer.
        byte[] tmpData2 = new byte[1+SW1SW2Len];
        System.arraycopy(tmpData, 0, tmpData2, 0, 1+SW1SW2Len);
        Logger.log("OnlineResult->getBytes->39/tmpData = "+ ByteUtil.bytes2HexString(tmpData2));

        // Issuer Authentication Data
        if (TextUtils.isEmpty(DE38)) {
            tmpData[len] = 0;
            len += 1;
        } else {
            // Values longer than 6 characters are cut to their first 6 bytes under length byte 6,
            // and an empty value is a lone zero byte, so this block is 1 to 7 bytes long.
            if (DE38.length() > 6) {
                // Only the first 6 characters are used
                byte[] IADTmp = DE38.getBytes();
                tmpData[len] = 6;
                len += 1;
                System.arraycopy(IADTmp, 0, tmpData, len, 6);
                len += 6;
            } else {
                byte[] IADTmp = DE38.getBytes();
                tmpData[len] = (byte) IADTmp.length;
                len += 1;
                System.arraycopy(IADTmp, 0, tmpData, len, IADTmp.length);
                len += IADTmp.length;
            }
        }

        byte[] tmpData3 = new byte[len];
        System.arraycopy(tmpData, 0, tmpData3, 0, len);
        Logger.log("OnlineResult->getBytes->38/tmpData = "+ ByteUtil.bytes2HexString(tmpData3));

        if (TextUtils.isEmpty(tag91Data)) {
            tmpData[len] = 0;
            len += 1;
        } else{
            // Over-long data is truncated: for example 30 decoded bytes are written as length 22
            // followed by the first 22 of them.
            if (HEX.hexToBytes(tag91Data).length > 22){
                byte[] IADTmp = HEX.hexToBytes(tag91Data);

                tmpData[len] = 22;
                len += 1;
                System.arraycopy(IADTmp, 0, tmpData, len, 22);
                len += 22;
            } else {
                byte[] IADTmp = HEX.hexToBytes(tag91Data);
                tmpData[len] = (byte) IADTmp.length;
                len += 1;
                System.arraycopy(IADTmp, 0, tmpData, len, IADTmp.length);
                len += IADTmp.length;
            }
        }

        byte[] tmpData4 = new byte[len];
        System.arraycopy(tmpData, 0, tmpData4, 0, len);
        Logger.log("OnlineResult->getBytes->91/tmpData = "+ ByteUtil.bytes2HexString(tmpData4));

        // A single zero byte stands for no scripts; otherwise one length byte covers the 71 and 72
        // TLVs together.
        if ((TextUtils.isEmpty(tag71Data)) && (TextUtils.isEmpty(tag72Data))) {
            tmpData[len] = 0;
            len += 1;
        } else {

            byte[] tlv71Bytes = new byte[0];
            byte[] tlv72Bytes = new byte[0];
            if (!TextUtils.isEmpty(tag71Data)) {
                // 113 and 114 are 0x71 and 0x72, the tags these fields are named after.
                tlv71Bytes = TlvUtil.pack(113, tag71Data);
            }

            if (!TextUtils.isEmpty(tag72Data)) {
                tlv72Bytes = TlvUtil.pack(114, tag72Data);
            }

            byte[] tlvBytes = new byte[tlv71Bytes.length + tlv72Bytes.length];
            System.arraycopy(tlv71Bytes, 0, tlvBytes, 0, tlv71Bytes.length);
            System.arraycopy(tlv72Bytes, 0, tlvBytes, tlv71Bytes.length, tlv72Bytes.length);
            // The combined TLV length is stored in one byte through a cast.
            tmpData[len] = (byte) tlvBytes.length;
            len += 1;
            System.arraycopy(tlvBytes, 0, tmpData, len, tlvBytes.length);
            len += tlvBytes.length;

            byte[] tmpData5 = new byte[len];
            System.arraycopy(tmpData, 0, tmpData5, 0, len);
            Logger.log("OnlineResult->getBytes->71/tmpData = "+ ByteUtil.bytes2HexString(tmpData5));
        }

        // Trims the buffer to len so callers receive exactly the bytes written.
        ret = new byte[len];
        System.arraycopy(tmpData, 0, ret, 0, len);
        Logger.log("OnlineResult->outData| " + ByteUtil.bytes2HexString(ret));
        return ret;
    }

    /**
     * Pack script execution data.
     * @return hex string of the packed 71/72 TLVs
     */
    public String packScriptData() {
        // Same 71-then-72 concatenation as in getBytes but without a length byte, returned as hex;
        // with both tags empty the array has no bytes.
        byte[] tlv71Bytes = new byte[0];
        byte[] tlv72Bytes = new byte[0];

        if (!TextUtils.isEmpty(tag71Data)) {
            tlv71Bytes = TlvUtil.pack(113, tag71Data);
        }
        if (!TextUtils.isEmpty(tag72Data)) {
            tlv72Bytes = TlvUtil.pack(114, tag72Data);
        }

        byte[] scriptDataBytes = new byte[tlv71Bytes.length + tlv72Bytes.length];
        System.arraycopy(tlv71Bytes, 0, scriptDataBytes, 0, tlv71Bytes.length);
        System.arraycopy(tlv72Bytes, 0, scriptDataBytes, tlv71Bytes.length, tlv72Bytes.length);
        Logger.log("OnlineResult->packScriptData| " + ByteUtil.bytes2HexString(scriptDataBytes) + ";sciptLen = " + scriptDataBytes.length);

        return ByteUtil.bytes2HexString(scriptDataBytes);
    }

    /**
     * Record builder taking the status as a parameter; unlike getBytes it copies all of DE39's
     * bytes, forces status 3 for a non-approval code, and writes tag 91 through ascii2Bcd.
     */
    private byte[] setOnlineData(int transStatus) {
        Logger.loge("Online transStatus = " + transStatus);
        byte[] returnBytes = new byte[100]; // Hope that the length of 100 bytes will not be exceeded
        int len = 0;
        // When DE39 is present and accepted by strISAN, codes other than 00, 10 and 11 get status
        // 3 and the parameter is ignored; a missing or rejected DE39 keeps the parameter and is
        // followed by two zero bytes.
        if (!TextUtils.isEmpty(DE39) && StringUtil.strISAN(DE39)) {
            if (!(DE39.equals("00") || DE39.equals("10") || DE39.equals("11"))) {
                // Fail or unknow status
                returnBytes[0] = (byte) 0x03;
                len++;
                byte[] DE39Byte = DE39.getBytes();
                System.arraycopy(DE39Byte, 0, returnBytes, len, DE39Byte.length);
                len += DE39Byte.length;
            } else {
                returnBytes[0] = (byte) transStatus;
                len++;
                byte[] DE39Byte = DE39.getBytes();
                System.arraycopy(DE39Byte, 0, returnBytes, len, DE39Byte.length);
                len += DE39Byte.length;
            }
        } else {
            Logger.loge("Online failed DE39 is null");
            returnBytes[0] = (byte) transStatus;
            len++;
            byte[] sw1sw2 = new byte[] { 0, 0 };
            System.arraycopy(sw1sw2, 0, returnBytes, len, 2);
            len += 2;
        }
        Logger.log("OnlineResult->getBytes->DE39 = " + ByteUtil.bytes2HexString(returnBytes));

        // issuer authentication data
        if (!TextUtils.isEmpty(DE38) && DE38.length() <= 6) {
            byte[] IADTmp = DE38.getBytes();
            returnBytes[len] = (byte) IADTmp.length;
            len++;
            System.arraycopy(IADTmp, 0, returnBytes, len, IADTmp.length);
            len += IADTmp.length;
        } else {
            // Reached for an empty DE38 and for one longer than 6 characters, which is dropped
            // whole rather than truncated as getBytes does.
            returnBytes[len] = 0;
            len++;
        }
        Logger.log("OnlineResult->getBytes->DE38 = " + ByteUtil.bytes2HexString(returnBytes));

        // 91 data is written as BCD when present and at most 20 characters;
        // otherwise only a zero length byte is written
        if (!TextUtils.isEmpty(tag91Data) && tag91Data.length() <= 20) {
            Logger.log("OnlineResult->getBytes->91TAG = " + tag91Data);
            byte[] tlvBytes = ByteUtil.ascii2Bcd(tag91Data);
            returnBytes[len] = (byte) tlvBytes.length;
            len++;
            System.arraycopy(tlvBytes, 0, returnBytes, len, tlvBytes.length);
            len += tlvBytes.length;
        } else {
            Logger.log("OnlineResult->getBytes->91TAG invalid");
            returnBytes[len] = 0;
            len++;
        }

        Logger.log("OnlineResult->getBytes->91TAG = " + ByteUtil.bytes2HexString(returnBytes));

        // The script block follows the same rules as in getBytes.
        if ((TextUtils.isEmpty(tag71Data)) && (TextUtils.isEmpty(tag72Data))) {
            returnBytes[len] = 0;
            len++;
        } else {

            byte[] tlv71Bytes = new byte[0];
            byte[] tlv72Bytes = new byte[0];
            if (!TextUtils.isEmpty(tag71Data)) {
                tlv71Bytes = TlvUtil.pack(113, tag71Data);
            }

            if (!TextUtils.isEmpty(tag72Data)) {
                tlv72Bytes = TlvUtil.pack(114, tag72Data);
            }

            byte[] tlvBytes = new byte[tlv71Bytes.length + tlv72Bytes.length];
            System.arraycopy(tlv71Bytes, 0, tlvBytes, 0, tlv71Bytes.length);
            System.arraycopy(tlv72Bytes, 0, tlvBytes, tlv71Bytes.length, tlv72Bytes.length);
            returnBytes[len] = (byte) tlvBytes.length;
            len++;
            System.arraycopy(tlvBytes, 0, returnBytes, len, tlvBytes.length);
            len += tlvBytes.length;
            Logger.log("OnlineResult->getBytes->71/returnBytes = " + ByteUtil.bytes2HexString(returnBytes));
        }

        byte[] outDatas = new byte[len];
        System.arraycopy(returnBytes, 0, outDatas, 0, len);
        Logger.log("OnlineResult->getBytes->outDatas = " + ByteUtil.bytes2HexString(outDatas));
        return outDatas;
    }
}
