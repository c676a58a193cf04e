/*
 * Wraps the native bca-lib library, which the static block loads when the class is first used. The
 * constructor calls BCAGetDllVersion at once and logs it, so the library must load before any
 * instance exists. The slot setters only store values in Java; the native calls take their slot as
 * an argument.
 */
package com.nordador.dudikov.mybanklibrary;

import android.util.Log;

public class bcaLib {
    /**
     * Returned by BCAGetSamSlot; holds 0 until BCASetSamSlot is called.
     */
    private int sam_slot;
    /**
     * ka_slot is stored but not read by this class
     */
    private int ka_slot;
    private static final String TAG = "Lib BCA";

    public bcaLib() throws Exception {
        String version = BCAGetDllVersion();
        Log.d(TAG, String.format("Version : %s", version));
    }

    public void BCASetSamSlot(int slot) {
        sam_slot = slot;
    }

    public void BCASetKaSlot(int slot) {
        ka_slot = slot;
    }

    public int BCAGetSamSlot() {
        return sam_slot;
    }

    public native String BCAGetDllVersion();

    /**
     * @param sam_slot
     * @param sam_atr
     * @return
     *
     * true = success
     * false = failed
     */
    public native boolean BCAInitialSAM(int sam_slot, String[] sam_atr) throws Exception;
    public native boolean BCAIsMyCard(String[] llid) throws Exception;
    public native boolean BCAApletAvail(int ka_slot) throws Exception;
    public native boolean BCACheckBalance(int[] remaining, String[] serial_num, String[] last_topup) throws Exception;
    public native boolean BCADebitBalance(int m, String sam_sign, int imaker_time, int[] remaining, int[] used, String[] debug_crypto) throws Exception;
    @Deprecated
    public native boolean BCASetConfigStr(String config, String[] ok);
    public native boolean BCASetConfig(String debug_switch, String debug_port, int baud_rate, String[] log_level_verbose);
    public native String BCAGetConfig(String[] log_level_verbose);
    public native boolean BCAEnable();
    static {
        // If bca-lib cannot be found, System.loadLibrary throws UnsatisfiedLinkError during class
        // initialisation.
        System.loadLibrary("bca-lib");
    }
}
