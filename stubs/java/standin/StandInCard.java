// Stand-in card, SAM and device state shared by every terminal SDK stand-in under stubs/java: a test (or a
// run) sets the data, each device stand-in serves it. Answers are computed from the command: a small purse.
package standin;

import java.security.SecureRandom;
import java.util.Arrays;

public final class StandInCard {
    private StandInCard() {}

    /** UID of the contactless card in the field, or null when there is none. */
    public static volatile byte[] uid;
    /** Purse balance of that card, lowered by a debit. */
    public static volatile int balance;
    /** ATR of the SAM in each slot (index = slot number), null where no SAM sits. */
    public static volatile byte[][] samAtr = new byte[8][];
    /** Serial number the device reports. */
    public static volatile String serial = "SN0000000001";
    /** Beeps and LED states the device received, for a test to read. */
    public static volatile int beeps;
    public static final boolean[] leds = new boolean[8];

    public static void reset() {
        uid = null;
        balance = 0;
        samAtr = new byte[8][];
        serial = "SN0000000001";
        beeps = 0;
        Arrays.fill(leds, false);
    }

    /** Card answer: SELECT (A4) 9000; GET BALANCE (5C) balance as 4 bytes; DEBIT (54, 4-byte amount) lowers it. */
    public static synchronized byte[] cardApdu(byte[] apdu) {
        if (uid == null) return null;
        if (apdu == null || apdu.length < 4) return sw(0x6700);
        switch (apdu[1] & 0xFF) {
            case 0xA4:
                return sw(0x9000);
            case 0x5C:
                return concat(int4(balance), sw(0x9000));
            case 0x54: {
                if (apdu.length < 9) return sw(0x6700);
                int amount = ((apdu[5] & 0xFF) << 24) | ((apdu[6] & 0xFF) << 16) | ((apdu[7] & 0xFF) << 8) | (apdu[8] & 0xFF);
                if (amount > balance) return sw(0x6985);
                balance -= amount;
                return concat(int4(balance), sw(0x9000));
            }
            default:
                return sw(0x6D00);
        }
    }

    /** SAM answer: GET CHALLENGE (84) gives Le random bytes; anything else is not supported. */
    public static byte[] samApdu(int slot, byte[] apdu) {
        if (slot < 0 || slot >= samAtr.length || samAtr[slot] == null) return null;
        if (apdu == null || apdu.length < 4) return sw(0x6700);
        if ((apdu[1] & 0xFF) == 0x84) {
            byte[] challenge = new byte[apdu.length > 4 && apdu[4] != 0 ? apdu[4] & 0xFF : 8];
            new SecureRandom().nextBytes(challenge);
            return concat(challenge, sw(0x9000));
        }
        return sw(0x6D00);
    }

    private static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] int4(int v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
