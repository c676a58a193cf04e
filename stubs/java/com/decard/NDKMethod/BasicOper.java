// Stand-in for the Decard D8 reader SDK (minimal: what dcard_d8_nDriver calls), serving standin.StandInCard. Each
// answer is a status, "0000" for success, then "|" and the data in hex; the version answer has no separator.
package com.decard.NDKMethod;

import android.content.Context;

import standin.StandInCard;

public class BasicOper {
    private static final String OK = "0000";
    private static final String ERROR = "0001";
    private static final String SEPARATOR = "|";

    private static int language;
    private static boolean open;
    // selected contact slot: 1 the contact card, 2 to 4 SAM 1 to 3, 0 none
    private static int cpuSlot;
    private static boolean cardActive;

    private static String ok(byte[] data) {
        return data == null ? ERROR : OK + SEPARATOR + hex(data);
    }

    private static String hex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) text.append(String.format("%02X", b & 0xFF));
        return text.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return data;
    }

    private static int samIndex() {
        return cpuSlot >= 2 ? cpuSlot - 2 : -1;
    }

    public static void dc_setLanguageEnv(int lang) {
        language = lang;
    }

    /** Returns the device handle, above 0 once the reader is open. */
    public static int dc_open(String port, Context context, String path, int baud) {
        // Ignores the port, context, path and baud rate and always reports success with handle 1,
        // whereas opening the real reader depends on the given port and can fail.
        open = true;
        return 1;
    }

    public static String dc_exit() {
        open = false;
        return OK;
    }

    public static String dc_getver() {
        return open ? OK + SEPARATOR + StandInCard.serial : ERROR;
    }

    public static String dc_setcpu(int slot) {
        if (slot < 1 || slot > 4) return ERROR;
        cpuSlot = slot;
        return OK;
    }

    /**
     * Only SAM slots 2 to 4 answer; slot 1, the contact card, always gives ERROR here, whereas the
     * real reader resets a card inserted in that slot.
     */
    public static String dc_cpureset_hex() {
        int index = samIndex();
        return index < 0 || index >= StandInCard.samAtr.length ? ERROR : ok(StandInCard.samAtr[index]);
    }

    /**
     * Powers nothing down and keeps the selected slot, so later APDUs still reach the same SAM;
     * the real call powers the card off.
     */
    public static String dc_cpudown() {
        return OK;
    }

    public static String dc_cpuapduInt_hex(String apdu) {
        return ok(StandInCard.samApdu(samIndex(), bytes(apdu)));
    }

    public static String dc_reset() {
        cardActive = false;
        return open ? OK : ERROR;
    }

    public static String dc_config_card(int type) {
        return OK;
    }

    /** The UID of the card in the field. */
    public static String dc_card_n_hex(int mode) {
        byte[] uid = StandInCard.uid;
        cardActive = uid != null;
        return ok(uid);
    }

    public static String dc_pro_resethex() {
        return cardActive ? OK + SEPARATOR : ERROR;
    }

    public static String dc_procommandInt_hex(String apdu, int timeout) {
        return ok(StandInCard.cardApdu(bytes(apdu)));
    }

    public static String dc_halt() {
        cardActive = false;
        return OK;
    }

    // the stand-in card has no MIFARE sectors
    public static String dc_load_key_hex(int keyType, int sector, String key) {
        return ERROR;
    }

    public static String dc_authentication(int keyType, int sector) {
        return ERROR;
    }

    public static String dc_read_hex(int block) {
        return ERROR;
    }

    public static String dc_write_hex(int block, String data) {
        return ERROR;
    }

    public static String dc_increment(int block, int value) {
        return ERROR;
    }

    public static String dc_decrement(int block, int value) {
        return ERROR;
    }

    /**
     * Ignores the time and makes no sound; it only counts the call in StandInCard.beeps.
     */
    public static String dc_beep(short time) {
        StandInCard.beeps++;
        return OK;
    }

    public static String dc_ctlled(int led, int state) {
        if (led < 0 || led >= StandInCard.leds.length) return ERROR;
        StandInCard.leds[led] = state != 0;
        return OK;
    }
}
