/*
 * Adapts bniLib to a status-code interface where 0 means success and -1 failure, with card access
 * through a nativeLib created in mode 2 and bniLib set to SAM slot 0. iso_is_mycard or is_mycard
 * must succeed first, because both store the card serial number in CSN, which secure_read_purse
 * later copies out. Most bniLib calls receive the shared error_rst array, whose first element
 * get_last_error returns. mime_secure_write passes its own array instead, so it leaves error_rst
 * unchanged.
 */
package com.nordador.dudikov.mybanklibrary.v1compat;

import android.content.Context;
import android.nfc.tech.IsoDep;

import com.nordador.dudikov.mybanklibrary.bniLib;
import com.nordador.dudikov.mybanklibrary.nativeLib;
import com.nordador.organicdrv.utilsLib;

public class BNI {

    private static final String TAG = "BNI-COMPAT";

    private bniLib bniLibrary;
    private nativeLib nativeLibrary;
 
    /**
     * Card serial number from the last successful card check; null before one.
     */
    private byte[] CSN;
    private int timeoutMs;

    /**
     * Starts at -1 and is overwritten by the bniLib calls that receive it.
     */
    private int[] error_rst = { -1 };

    public BNI(Context mContext, int samSlot) throws Exception {
        super();
        nativeLibrary = new nativeLib(mContext, 2);
        bniLibrary = new bniLib(mContext);
        bniLibrary.bniSetSamSlotJNI(0x00);
    }

    private boolean result_ok(byte[] buf, int sw_location) {
        byte[] result_ok = { (byte) 0x90, 0x00 };

        if (buf[sw_location-2]==result_ok[0] && buf[sw_location-1]==result_ok[1])
            return true;
        return false;
    }

    /**
     * For a position of 0 or below, the code 0xFFFD (65533) is returned without reading the
     * buffer.
     */
    private int result_code(byte[] buf, int sw_location) {
        if (sw_location > 0)
            return (buf[sw_location-2] << 8) + buf[sw_location-1];
        else
            return 0xFFFD;
    }
    
    public void enable_enggine(int timeout) {
        // Stored as given and used as milliseconds by is_mycard; it is 0 until set.
        this.timeoutMs = timeout;
    }

    public int iso_is_mycard(IsoDep myIso) throws Exception {
        int returnValue = -1;
        String out[] = new String[1];

        nativeLibrary.setIsoDepJNI(myIso.getTag());
        if (bniLibrary.bniIsMyCardJNI(out)) {
            // The serial number comes back as hex and is kept as bytes for secure_read_purse.
            CSN = utilsLib.HexStringToByteArray(out[0]);
            returnValue = 0x00;
        }
        return returnValue;
    }

    public int is_mycard() throws Exception {
        int returnValue = -1;
        String out[] = new String[1];

        // Tag
        byte[] _tagInfo = new byte[32];
        byte[] _tagType = new byte[1];
        int[] _tagInfoLen = new int[1];
        if (nativeLibrary.findCardJNI(timeoutMs, _tagInfo, _tagType, _tagInfoLen)) {
            if (bniLibrary.bniIsMyCardJNI(out)) {
                CSN = utilsLib.HexStringToByteArray(out[0]);
                returnValue = 0x00;
            }
        }
        return returnValue;
    }

    public int mime_read(byte mimeSelect, int mimeLen, byte[] mimeRaw) throws Exception {
        int returnValue = -1;
        // Reads into a buffer of exactly mimeLen bytes and copies it out only on success. On
        // failure mimeRaw is left untouched, and it must hold at least mimeLen bytes.
        byte[] _mimeRaw = new byte[mimeLen];

        if (bniLibrary.bniReadMimeJNI(mimeSelect, _mimeRaw, error_rst)) {
            System.arraycopy(_mimeRaw, 0, mimeRaw, 0, mimeLen);
            returnValue = 0x00;
        }
        return returnValue;
    }
    
    public int mime_write(byte mimeSelect, byte[] mimeRaw) throws Exception {
        return bniLibrary.bniWriteMimeJNI(mimeSelect, mimeRaw, error_rst) ? 0 : -1;
    }

    public int mime_secure_read(byte mimeSelect, int mimeLen, byte[] mimeRaw) throws Exception {
        int returnValue = -1;
        byte[] _mimeRaw = new byte[mimeLen];

        // Uses the same bniLib read as mime_read, so the two behave identically.
        if (bniLibrary.bniReadMimeJNI(mimeSelect, _mimeRaw, error_rst)) {
            System.arraycopy(_mimeRaw, 0, mimeRaw, 0, mimeLen);
            returnValue = 0x00;
        }
        return returnValue;
    }

    public int mime_secure_write(byte mimeSelect, byte[] mimeRaw) throws Exception {
        int[] error = new int[1];
        return bniLibrary.bniWriteMimeJNI(mimeSelect, mimeRaw, error) ? 0 : -1;
    }

    public int sam_activated() throws Exception {
        return bniLibrary.bniSamActivateJNI(error_rst) ? 0 : -1;
    }
    
    public int secure_read_purse(byte[] fingerPrintKey, boolean readBalance, byte[] output_CSN, byte[] output_version) {
        // Returns 0 on every path.
        int returnValue = 0;
        
        // A null key skips bniDeductSetMerriedOnlyJNI.
        if (fingerPrintKey != null)
            bniLibrary.bniDeductSetMerriedOnlyJNI(fingerPrintKey);
        
        // Throws NullPointerException unless a card check has already set CSN.
        System.arraycopy(CSN, 0, output_CSN, 0, CSN.length);
        output_version[0] = bniLibrary.bniCLCardVersionJNI();

        return returnValue;
    }
    
    public int balance() throws Exception {
        int returnValue = 0;
        String[] txnCounter = new String[1];
        int[] _dummy = new int[1];
        // Only the success flag is used; the transaction counter and balance outputs are dropped.
        if (bniLibrary.bniGetBalanceJNI(txnCounter, _dummy, error_rst)) {
            returnValue = 0x00;
        }
        else
            returnValue = -1;
        return returnValue;
    }

    public int get_last_error() {
        return error_rst[0];
    }

    public long getExpireDate() {
        return bniLibrary.bniCLCardExpirityJNI();
    }

    public int deduct(int amount, byte[] DbCrdNum, byte[] Memo, String Cmpid, boolean withTopUp, byte[] output_raw, int[] output_balance) throws Exception {
        int returnValue = -1;
        String[] out = new String[1];
        
        // output_balance is handed straight to bniClDebitJNI, which fills it. The hex reply is
        // converted and copied into output_raw, which must be long enough to hold it.
        if (bniLibrary.bniClDebitJNI(Cmpid, amount, output_balance, out, error_rst)) {
            byte[] in = utilsLib.HexStringToByteArray(out[0]);
            System.arraycopy(in, 0, output_raw, 0, in.length);
            returnValue = 0;
        }
        return returnValue;
    }

    public boolean IsEnableEnggine() {
        return bniLibrary.bniEnable();
    }
}
