/*
 * Holds a private copy of a flash block and reads or overwrites fields at fixed offsets in it.
 * These are a 32-byte signature text, single-byte version, head and tail values, and an 8-byte
 * PIN, 4-byte TID, 2-byte MID and 8-byte MAC starting at offsets 47, 55, 59 and 61. Getters return
 * new arrays and setters write only into the private copy. Callers therefore see changes only
 * through getComposesFlash, which itself returns another copy.
 */
package com.nordador.dudikov.mybanklibrary.dataStructure;

public class configFlash {

    private int blkSize;
    private int blkCnt;
    private int blkVer;
    private int blkNum;
    private byte[] flashData;
    private final int MANDIRI_SIG_INDEX=0;
    private final int MANDIRI_VER_INDEX=1;
    private final int MANDIRI_HEAD_INDEX=2;
    private final int MANDIRI_TAIL_INDEX=3;
    private final int MANDIRI_PIN_INDEX=47;
    private final int MANDIRI_TID_INDEX=55;
    private final int MANDIRI_MID_INDEX=59;
    private final int MANDIRI_MAC_INDEX=61;

    public configFlash(int size, int count, int version, int num, byte[] flash)
    {
        // Copying here keeps later changes to the caller's array out of this object, and the
        // setters never write back into it.
        flashData=new byte[flash.length];
        System.arraycopy(flash,0,flashData,0,flash.length);
        blkSize=size;
        blkCnt=count;
        blkVer=version;
        blkNum=num;

    }
    public String getSign()
    {
        byte [] data=new byte[32];
        System.arraycopy(flashData,0,data,0,32);
        // trim() strips leading and trailing characters up to the space character, zero-byte
        // padding included.
        return new String(data).trim();
    }
    public int getVersion()
    {
        // The byte is sign-extended, so a stored 0xFF reads as -1; getHead and getTail behave the
        // same.
        return (int)flashData[MANDIRI_VER_INDEX];
    }
    public int getHead()
    {
        return (int)flashData[MANDIRI_HEAD_INDEX];
    }
    public int getTail()
    {
        return (int)flashData[MANDIRI_TAIL_INDEX];
    }
    public byte[] getMandiriPin()
    {
        byte[] mandiriPin=new byte[8];
        System.arraycopy(flashData,MANDIRI_PIN_INDEX,mandiriPin,0,8);
        return mandiriPin;
    }
    public void setMandiriPin(byte[] mandiriPin)
    {
        // Copies exactly the first 8 bytes of the argument. A shorter array makes System.arraycopy
        // throw IndexOutOfBoundsException before anything is written. The TID, MID and MAC setters
        // follow the same rule with 4, 2 and 8 bytes.
        System.arraycopy(mandiriPin,0,flashData,MANDIRI_PIN_INDEX,8);
    }
    public byte[] getMandiriTid()
    {
        byte[] tid=new byte[4];
        System.arraycopy(flashData,MANDIRI_TID_INDEX,tid,0,4);
        return tid;
    }
    public void setMandiriTid(byte[] tid)
    {
        System.arraycopy(tid,0,flashData,MANDIRI_TID_INDEX,4);
    }
    public byte[] getMandiriMid()
    {
        byte[] mid=new byte[2];
        System.arraycopy(flashData,MANDIRI_MID_INDEX,mid,0,2);
        return mid;
    }
    public void setMandiriMid(byte[] mid)
    {
        System.arraycopy(mid,0,flashData,MANDIRI_MID_INDEX,2);
    }
    public byte[] getMandiriMactos()
    {
        byte[] mactos=new byte[8];
        System.arraycopy(flashData,MANDIRI_MAC_INDEX,mactos,0,8);
        return mactos;
    }
    public void setMandiriMactos(byte[] mactos)
    {
        System.arraycopy(mactos,0,flashData,MANDIRI_MAC_INDEX,8);
    }
    public int getFlashNr()
    {
        return blkNum;
    }
    public byte[] getComposesFlash()
    {
        byte[] flash=new byte[flashData.length];
        System.arraycopy(flashData,0,flash,0,flashData.length);
        return flash;
    }
}
