/*
 * Holds a transaction amount and an other amount as long values and packs them into byte layouts.
 * getBytes builds a zero-led buffer with both amounts at fixed offsets, and two static helpers
 * write a long low byte first into 5 or 8 bytes.
 */
package com.ixritec.emvprocess.bean;

import android.text.TextUtils;

import com.ixritec.emvprocess.Logger;
import com.ixritec.emvprocess.utils.ByteUtil;

public class TransAmount {
    private long amount;
    private long otherAmount;


    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(long otherAmount) {
        this.otherAmount = otherAmount;
    }

    /**
     * Writes only the low 40 bits, lowest byte at index 0; higher bits are dropped, so
     * 0x0102030405 gives 05 04 03 02 01.
     */
    public static byte[] long2BytesForTotal5Bytes(long value) {
        byte[] b = new byte[5];
        b[4] = (byte) ((value >> 32) & 0xFF);
        b[3] = (byte) ((value >> 24) & 0xFF);
        b[2] = (byte) ((value >> 16) & 0xFF);
        b[1] = (byte) ((value >> 8) & 0xFF);
        b[0] = (byte) (value & 0xFF);
        return b;
    }

    /**
     * Parses decimal text, so "100" puts 0x64 in b[0] and zeros in the rest before hex encoding;
     * null or empty text returns an empty string, and non-numeric text makes Long.parseLong throw
     * NumberFormatException.
     */
    public static String drlAmount8Bytes(String amountStr) {
        if (TextUtils.isEmpty(amountStr)) return "";
        byte[] b = new byte[8];
        long amount = Long.parseLong(amountStr);
        b[7] = (byte) ((amount >> 56) & 0xFF);
        b[6] = (byte) ((amount >> 48) & 0xFF);
        b[5] = (byte) ((amount >> 40) & 0xFF);
        b[4] = (byte) ((amount >> 32) & 0xFF);
        b[3] = (byte) ((amount >> 24) & 0xFF);
        b[2] = (byte) ((amount >> 16) & 0xFF);
        b[1] = (byte) ((amount >> 8) & 0xFF);
        b[0] = (byte) (amount & 0xFF);
        String amountHex = ByteUtil.bytes2HexString(b);
        System.out.print("amount = " + amountHex);
        Logger.log("amount", "drlAmount: " + amountHex);
        return amountHex;
    }

    public byte[] getBytes() {
        byte[] b;
        int pos;
        // 4 bytes per amount when both fit in an int, otherwise 5
        if (amount <= Integer.MAX_VALUE && otherAmount <= Integer.MAX_VALUE) {
            pos = 4;
            // The layout is one zero byte followed by both amounts: 9 bytes for 4-byte amounts and
            // 11 for 5-byte ones. For example, amount 3000000000 exceeds 2147483647 and takes the
            // 11-byte path.
            b = new byte[pos * 2 + 1];
        } else {
            pos = 5;
            b = new byte[pos * 2 + 1];
        }

        if (pos == 4) {
            b[0] = 0;
            System.arraycopy(ByteUtil.int2Bytes((int) amount), 0, b, 1, 4);
            System.arraycopy(ByteUtil.int2Bytes((int) otherAmount), 0, b, 5, 4);
        } else {
            b[0] = 0;
            System.arraycopy(long2BytesForTotal5Bytes(amount), 0, b, 1, 5);
            System.arraycopy(long2BytesForTotal5Bytes(otherAmount), 0, b, 6, 5);
        }

        Logger.log("TransProcess", "TransAmount|getBytes amount = " + amount + "\notherAmount = " + otherAmount);
        return b;
    }
}
