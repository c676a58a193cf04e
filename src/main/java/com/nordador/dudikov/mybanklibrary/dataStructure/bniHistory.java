/*
 * Splits a history, converted from a hex string by utilsLib.HexStringToByteArray, into 16-byte
 * records and reads fields by record index: byte 0 is the type, bytes 1-3 the amount and bytes 4-7
 * a count of seconds from the start of 1995. Indexes are not checked, so callers keep record
 * numbers below getRecordSize().
 */
package com.nordador.dudikov.mybanklibrary.dataStructure;

import com.nordador.organicdrv.utilsLib;

import java.util.Calendar;

public class bniHistory {
    private byte [] HistRaw;
    private final static int recordSize=16;

    public bniHistory(String HistoryRaw)
    {
        HistRaw=utilsLib.HexStringToByteArray(HistoryRaw);
    }

    /**
     * Counts whole records, not bytes: 40 bytes give 2, and a trailing partial record is left out.
     */
    public int getRecordSize()
    {
        return HistRaw.length/recordSize;
    }

    public byte transType(int record_num)
    {
        record_num *= recordSize;
        return HistRaw[record_num++];
    }

    public int amount(int record_num)
    {
        byte buf[] = new byte[3];
        record_num *= recordSize;
        record_num += 1;
        System.arraycopy(HistRaw, record_num, buf, 0, 3);
        int Amount = ((buf[0] & 0xFF) << 16)+
                ((buf[1] & 0xFF) << 8)+
                (buf[2] & 0xFF);
        // A set top bit is two's-complement negated instead, so FF FE 0C returns 500.
        if ((buf[0] & 0x80) != 0) {
            Amount = 0xFFFFFF^Amount;
            Amount += 1;
        } else
            Amount =-Amount;
        return Amount;

    }
    public Calendar transDate(int record_num)
    {
        byte buf[] = new byte[4];
        record_num *= recordSize;
        record_num += 4;
        System.arraycopy(HistRaw, record_num, buf, 0, 4);
        int dt =
                ((buf[0] & 0xFF) << 24) + ((buf[1] & 0xFF) << 16) +
                        ((buf[2] & 0xFF) << 8) + ((buf[3] & 0xFF));

        Calendar cal = Calendar.getInstance();
        // clear() zeroes the time fields, so the base is midnight on 1 January 1995 in the default
        // time zone; dt seconds are then added, e.g. 86400 moves it one day on.
        cal.clear();
        cal.set(1995,Calendar.JANUARY,1);
        cal.add(Calendar.SECOND,dt);
        return cal;
    }
}
