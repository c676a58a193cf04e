/*
 * Adapts bcaLib to a status-code interface where 0 means success and -1 failure. The constructor
 * creates a nativeLib in mode 2 for card access and a bcaLib set to SAM slot 0, and enable_enggine
 * then supplies the configuration and the card-search timeout. A card is found either by polling
 * through nativeLib in is_mycard or by handing an IsoDep tag to nativeLib in iso_is_mycard. After
 * that, balance and deduct run their bcaLib calls and copy the results into caller arrays.
 */
package com.nordador.dudikov.mybanklibrary.v1compat;

import android.content.Context;
import android.nfc.tech.IsoDep;

import com.nordador.dudikov.mybanklibrary.bcaLib;
import com.nordador.dudikov.mybanklibrary.nativeLib;
import com.nordador.organicdrv.utilsLib;

public class BCA {

    private static final String TAG = "BCA-COMPAT";

    private bcaLib bcaLibrary;
    private nativeLib nativeLibrary;

    /**
     * Milliseconds; 0 until enable_enggine or EnableEnggine sets it, so is_mycard would search
     * with 0 before then.
     */
    private int timeoutMs;

    private int[] error_rst = { -1 };

    public BCA(Context mContext) throws Exception {
        super();
        nativeLibrary = new nativeLib(mContext, 2);
        bcaLibrary = new bcaLib();
        bcaLibrary.BCASetSamSlot(0x00);
    }

    /**
     * sw_location is the index just past the two status bytes; the result is true only when they
     * are 90 00.
     */
    private boolean result_ok(byte[] buf, int sw_location) {
        byte[] result_ok = { (byte) 0x90, 0x00 };

        if (buf[sw_location-2]==result_ok[0] && buf[sw_location-1]==result_ok[1])
            return true;
        return false;
    }

    private int result_code(byte[] buf, int sw_location) {
        return (buf[sw_location-2] << 8) + buf[sw_location-1]; 
    }

    public void enable_enggine(int timeout, String config) {
        String[] out = new String[1];

        // Seconds become milliseconds, e.g. 5 becomes 5000. The reply bcaLib puts in out is not
        // read.
        timeoutMs = 1000*timeout;
        bcaLibrary.BCASetConfigStr(config, out);
    }

    public int iso_is_mycard(IsoDep myIso) throws Exception {
        int returnValue = -1;
        String out[] = new String[1];

        // The tag is set on nativeLib before BCAIsMyCard so that the check works on that card.
        nativeLibrary.setIsoDepJNI(myIso.getTag());
        returnValue = bcaLibrary.BCAIsMyCard(out) ? 0 : -1;
        return returnValue;
    }

    public int is_mycard() throws Exception {
        int returnValue = -1;
        String out[] = new String[1];

        //Tag
        byte[] _tagInfo = new byte[32];
        byte[] _tagType = new byte[1];
        int[] _tagInfoLen = new int[1];
        // If no card turns up within timeoutMs, the card check is skipped and -1 is returned.
        if (nativeLibrary.findCardJNI(timeoutMs, _tagInfo, _tagType, _tagInfoLen))
            returnValue = bcaLibrary.BCAIsMyCard(out) ? 0 : -1;
       return returnValue;
	}

    public int get_last_error() {
        return BCAGetLastError();
    }

    public int balance(int[] output_balance, byte[] output_raw) throws Exception {
        int returnValue = -1;
        String[] out = new String[1];
        String[] dataOut = new String[1];
        int[] _balanceOut = new int[1];
        if (bcaLibrary.BCACheckBalance(_balanceOut, dataOut, out)) {
            output_balance[0] = _balanceOut[0];
            // The raw data comes back as hex and is copied whole, so output_raw must be at least
            // as long.
            byte[] in = utilsLib.HexStringToByteArray(dataOut[0]);
            System.arraycopy(in, 0, output_raw, 0, in.length);
            returnValue = 0x00;
        }
        return returnValue;
    }

    public int sam_activated() throws Exception {
        String[] out = new String[1];
        return bcaLibrary.BCAInitialSAM(bcaLibrary.BCAGetSamSlot(), out) ? 0 : -1;
    }

    public int deduct(int amount, String reference, byte[] output_raw, int[] output_balance) throws Exception {
        int returnValue = -1;
        int[] totDebitBalance = new int[1];
        int[] _balanceOut = new int[1];
        String out[] = new String[1];
        if (bcaLibrary.BCADebitBalance(bcaLibrary.BCAGetSamSlot(), reference, amount, totDebitBalance, _balanceOut, out)) {
            output_balance[0] = _balanceOut[0];
            // The first four hex characters, two bytes, are dropped before conversion; only the
            // rest reaches output_raw.
            byte[] in = utilsLib.HexStringToByteArray(out[0].substring(0x04));
            System.arraycopy(in, 0, output_raw, 0, in.length);
            returnValue = 0x00;
        }
        return returnValue;
    }

    public int BCAGetLastError() {
        return error_rst[0];
    }

    public boolean IsEnableEnggine() {
        return bcaLibrary.BCAEnable();
    }

    public boolean EnableEnggine(byte[] output, int timeoutSecond, String Config) {
        // Configures as enable_enggine does, then reports bcaLib's enable state.
        enable_enggine(timeoutSecond, Config);
        return bcaLibrary.BCAEnable();
    }
}
