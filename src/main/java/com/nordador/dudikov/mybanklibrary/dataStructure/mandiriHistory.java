/*
 * Reads 48-character records from a history kept as a string, slicing each field by character
 * offset. The first twelve decimal digits give day, month, two-digit year, hour, minute and
 * second, and the next eight characters are the TID, returned as is. Hex fields follow for a
 * 4-byte counter, a 2-byte type, a 4-byte amount and a 4-byte balance. These go through
 * utilsLib.HexStringToByteArray and are assembled lowest byte first.
 */
package com.nordador.dudikov.mybanklibrary.dataStructure;

import com.nordador.organicdrv.utilsLib;

import java.util.Calendar;

public class mandiriHistory
{
    private String HistRaw;
    private final static int recordSize=48;
    public mandiriHistory(String HistoryRaw)
    {
        HistRaw=HistoryRaw;
    }

    public int getRecordSize()
    {
        // Counts whole 48-character records, not characters.
        return HistRaw.length()/recordSize;
    }
    public Calendar transDate(int record_num)
    {
        int idx=record_num*recordSize;
        // Each pair is parsed as decimal, so a pair that is not two digits throws
        // NumberFormatException.
        int date = Integer.parseInt(HistRaw.substring(idx, idx + 2));
        idx += 2;
        int month = Integer.parseInt(HistRaw.substring(idx, idx + 2));
        idx += 2;
        int year = Integer.parseInt(HistRaw.substring(idx, idx + 2));
        idx += 2;
        int hour = Integer.parseInt(HistRaw.substring(idx, idx+2));
        idx += 2;
        int min = Integer.parseInt(HistRaw.substring(idx, idx + 2));
        idx +=2;
        int sec = Integer.parseInt(HistRaw.substring(idx, idx + 2));

        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, hence month-1, so a stored 12 becomes Calendar month 11,
        // December. The two-digit year is taken as 2000 plus its value. The milliseconds keep the
        // current time's value because the Calendar is not cleared.
        cal.set(year+2000,month-1,date,hour,min,sec);
        return cal;
    }

    public String tid(int record_num)
    {
        int idx=record_num*recordSize;
        return HistRaw.substring(idx+12,idx+20);
    }

    public int counter(int record_num)
    {
        int idx=record_num*recordSize;
        byte[] Data=utilsLib.HexStringToByteArray(HistRaw.substring(idx + 20, idx + 28));
        // The lowest byte comes first: F4010000 gives 500. A top byte of 80 or more makes the int
        // negative, e.g. FFFFFFFF gives -1. amount and balance decode the same way.
        int Counter=((Data[3]&0xFF)<<24)+((Data[2]&0xFF)<<16)+((Data[1]&0xFF)<<8)+(Data[0]&0xFF);
        return Counter;
    }
    public int transType(int record_num)
    {
        int idx=record_num*recordSize;
        byte[] Data=utilsLib.HexStringToByteArray(HistRaw.substring(idx + 28, idx + 32));
        // Two bytes, lowest first, so 0100 gives 1; the result lies between 0 and 65535.
        int type=((Data[1]&0xFF)<<8)+(Data[0]&0xFF);
        return type;
    }
    public int amount(int record_num)
    {
        int idx=record_num*recordSize;
        byte[] Data=utilsLib.HexStringToByteArray(HistRaw.substring(idx + 32, idx + 40));
        int amount=((Data[3]&0xFF)<<24)+((Data[2]&0xFF)<<16)+((Data[1]&0xFF)<<8)+(Data[0]&0xFF);
        return amount;
    }
    public int balance(int record_num)
    {
        int idx=record_num*recordSize;
        byte[] Data=utilsLib.HexStringToByteArray(HistRaw.substring(idx + 40, idx + 48));
        int amount=((Data[3]&0xFF)<<24)+((Data[2]&0xFF)<<16)+((Data[1]&0xFF)<<8)+(Data[0]&0xFF);
        return amount;
    }

}
