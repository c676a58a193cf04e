// Stand-in for the terminal SDK's card reader service (minimal: what the EMV library and IxritecDriver call), serving
// the stand-in card and SAMs of standin.StandInCard. The card has no MIFARE sectors and there is no magnetic stripe.
package jalrarix.sdk4.libbasebinder;

import android.content.Context;
import android.os.RemoteException;

import standin.StandInCard;

public class BankCard {
    // readCard slots: contactless field, magnetic stripe, contact IC, SAM 1, SAM 2
    private static final int SLOT_PICC = 0x200;
    private static final int SLOT_MAG = 0x400;
    private static final int SLOT_SAM1 = 0x4100;
    private static final int SLOT_SAM2 = 0x8100;
    // sendAPDU slots for the two SAMs
    private static final int APDU_PSAM1 = 0x9100;
    private static final int APDU_PSAM2 = 0xA100;

    private static final int RESULT_OK = 0;
    private static final int RESULT_TIMEOUT = 3;
    private static final int RESULT_NO_CARD = 0xFF;
    private static final int CONTACTLESS_IC_DETECTED = 7;
    private static final int ERROR = -1;

    private boolean commandBrokenOff;

    public BankCard(Context context) {
    }

    public int breakOffCommand() throws RemoteException {
        commandBrokenOff = true;
        return 0;
    }

    /** Contactless: the detected kind in buffer[0]. SAM: its ATR in buffer, the length in len[0]. */
    public int readCard(byte cardType, int slot, int timeout, byte[] buffer, int[] len, String tag) throws RemoteException {
        if (slot == SLOT_PICC) {
            if (StandInCard.uid == null) return RESULT_TIMEOUT;
            buffer[0] = CONTACTLESS_IC_DETECTED;
            len[0] = 1;
            return RESULT_OK;
        }
        if (slot == SLOT_MAG) return RESULT_TIMEOUT;
        byte[] atr = sam(slot == SLOT_SAM1 ? 0 : slot == SLOT_SAM2 ? 1 : -1);
        if (atr == null) return RESULT_NO_CARD;
        System.arraycopy(atr, 0, buffer, 0, atr.length);
        len[0] = atr.length;
        return RESULT_OK;
    }

    public int openCloseCardReader(int slot, int mode) throws RemoteException {
        return RESULT_OK;
    }

    public int sendAPDU(int slot, byte[] data, int dataLength, byte[] out, int[] outLength) throws RemoteException {
        byte[] apdu = java.util.Arrays.copyOf(data, dataLength);
        byte[] answer;
        if (slot == SLOT_PICC) answer = StandInCard.cardApdu(apdu);
        else if (slot == APDU_PSAM1) answer = StandInCard.samApdu(0, apdu);
        else if (slot == APDU_PSAM2) answer = StandInCard.samApdu(1, apdu);
        else answer = null;
        return copy(answer, out, outLength);
    }

    public int getCardSNFunction(byte[] uid, int[] uidLength) throws RemoteException {
        return copy(StandInCard.uid, uid, uidLength);
    }

    public int DesFire_ISO7816(byte[] data, byte[] out, int[] outLength) throws RemoteException {
        return copy(StandInCard.cardApdu(data), out, outLength);
    }

    public int m1CardKeyAuth(int block, int keyType, int keyLength, byte[] key, int uidLength, byte[] uid) throws RemoteException {
        return ERROR;
    }

    public int m1CardReadBlockData(int block, byte[] out, int[] outLength) throws RemoteException {
        return ERROR;
    }

    public int m1CardWriteBlockData(int block, int length, byte[] data) throws RemoteException {
        return ERROR;
    }

    public int m1CardValueOperation(int type, int block, int value, int transferBlock) throws RemoteException {
        return ERROR;
    }

    public int parseMagnetic(byte[] raw, int rawLength, byte[] track1, int[] track1Length, byte[] track2,
                             int[] track2Length, byte[] track3, int[] track3Length) throws RemoteException {
        return ERROR;
    }

    private static byte[] sam(int index) {
        byte[][] atr = StandInCard.samAtr;
        return index < 0 || index >= atr.length ? null : atr[index];
    }

    private static int copy(byte[] answer, byte[] out, int[] outLength) {
        if (answer == null) return ERROR;
        System.arraycopy(answer, 0, out, 0, answer.length);
        outLength[0] = answer.length;
        return RESULT_OK;
    }
}
