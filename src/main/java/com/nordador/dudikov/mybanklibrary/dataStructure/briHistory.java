/*
 * Reads fields of 32-byte transaction records held as bytes converted from a hex string. Bytes 0-7
 * come back as hex text, 8-15 as a string and 16-21 as a date and time. Byte 22 is the type,
 * followed by three 3-byte little-endian values for the amount and the balances before and after.
 * Each accessor takes a record index and reads at index*32 plus a fixed field offset.
 */
package com.nordador.dudikov.mybanklibrary.dataStructure;

import com.nordador.organicdrv.utilsLib;

import java.util.Calendar;

public class briHistory {
    private byte [] HistRaw;
    private final static int recordSize=32;
    public briHistory(String HistoryRaw)
    {
        HistRaw=utilsLib.HexStringToByteArray(HistoryRaw);
    }
    /**
     * Returns the number of whole 32-byte records; leftover bytes are ignored.
     */
    public int getRecordSize()
    {
        return HistRaw.length/recordSize;
    }
    public String mid(int num)
    {
        byte[] mid_bin= new byte[8];
        System.arraycopy(HistRaw,num*recordSize,mid_bin,0,8);
        return utilsLib.ByteArrayToHexString(mid_bin);
    }
    public String tid(int num) {
        byte[] tid_bin = new byte[8];
        System.arraycopy(HistRaw,num*recordSize+8,tid_bin,0,8);
        // The eight bytes become text through the platform default charset.
        return new String(tid_bin);
    }
    public Calendar transDate(int num)
    {
        byte[] date= new byte[3];
        byte[] time= new byte[3];
        System.arraycopy(HistRaw,num*recordSize+16,date,0,3);
        System.arraycopy(HistRaw,num*recordSize+19,time,0,3);
        // The date bytes are stored as day, month, year since 2000, and the time bytes as second,
        // minute, hour. The Calendar is not cleared, so its milliseconds come from the current
        // time.
        Calendar cal = Calendar.getInstance();
        int year=(int)date[2]+2000;
        int month=(int)date[1];
        int day=(int)date[0];
        int hour=(int)time[2];
        int min=(int)time[1];
        int sec=(int)time[0];
        cal.set(year,month,day,hour,min,sec);
        return cal;
    }

    public byte transType(int num)
    {
        return HistRaw[num*recordSize+22];
    }
    public int amount(int num)
    {
        byte[] amount = new byte[3];
        System.arraycopy(HistRaw,num*recordSize+23,amount,0,3);
        // The lowest byte comes first: F4 01 00 gives 500. The result lies between 0 and 16777215,
        // and balanceBefore and balanceAfter decode the same way.
        int Amount=((amount[2]&0xFF)<<16) + ((amount[1]&0xFF)<<8) + (amount[0]&0xFF);
        return Amount;
    }
    public int balanceBefore (int num)
    {
        byte[] amount = new byte[3];
        System.arraycopy(HistRaw,num*recordSize+26,amount,0,3);
        int Amount=((amount[2]&0xFF)<<16) + ((amount[1]&0xFF)<<8) + (amount[0]&0xFF);
        return Amount;
    }
    public int balanceAfter (int num)
    {
        byte[] amount = new byte[3];
        System.arraycopy(HistRaw,num*recordSize+29,amount,0,3);
        int Amount=((amount[2]&0xFF)<<16) + ((amount[1]&0xFF)<<8) + (amount[0]&0xFF);
        return Amount;
    }
}
