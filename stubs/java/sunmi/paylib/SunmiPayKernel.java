// Stand-in for the Sunmi pay kernel: connects at once (after the caller waits) and gives a card reader and
// basic service that serve the shared stand-in card and SAMs (standin.StandInCard): PSAM0 is SAM slot 0,
// SAM1 slot 1; device LED n (1..4) is recorded in StandInCard.leds[n].
package sunmi.paylib;

import android.content.Context;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.AidlConstants.CardType;
import com.sunmi.pay.hardware.aidlv2.bean.ApduRecvV2;
import com.sunmi.pay.hardware.aidlv2.bean.ApduSendV2;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;

import java.io.ByteArrayOutputStream;

import standin.Delivery;
import standin.StandInCard;

public class SunmiPayKernel {
    private static final SunmiPayKernel INSTANCE = new SunmiPayKernel();

    public BasicOptV2 mBasicOptV2;
    public ReadCardOptV2 mReadCardOptV2;
    private ConnectCallback connectCallback;

    private SunmiPayKernel() {}

    public static SunmiPayKernel getInstance() {
        return INSTANCE;
    }

    public interface ConnectCallback {
        void onConnectPaySDK();

        void onDisconnectPaySDK();
    }

    public void initPaySDK(Context context, ConnectCallback callback) {
        connectCallback = callback;
        Delivery.whenWaiting(Thread.currentThread(), () -> {
            mBasicOptV2 = new Basic();
            mReadCardOptV2 = new ReadCard();
            // delivered under the kernel's monitor, which the waiting driver needs back: its wait ends only
            // after the whole callback
            synchronized (this) {
                callback.onConnectPaySDK();
            }
        });
    }

    public void destroyPaySDK() {
        mBasicOptV2 = null;
        mReadCardOptV2 = null;
        if (connectCallback != null) {
            connectCallback.onDisconnectPaySDK();
            connectCallback = null;
        }
    }

    private static final class Basic implements BasicOptV2 {
        public String getSysParam(String key) {
            // Only the key "SN" is answered; every other key gives an empty string instead of a
            // parameter value.
            return "SN".equals(key) ? StandInCard.serial : "";
        }

        public void buzzerOnDevice(int count, int frequency, int onTime, int offTime) {
            // Frequency and on/off times are ignored and nothing sounds; count is only added to
            // StandInCard.beeps.
            StandInCard.beeps += count;
        }

        public void ledStatusOnDevice(int led, int status) throws RemoteException {
            if (led < 1 || led > 4) throw new RemoteException("no LED " + led);
            StandInCard.leds[led] = status == 0;
        }
    }

    private static final class ReadCard implements ReadCardOptV2 {
        private static final int CONTACTLESS = CardType.NFC.getValue() | CardType.MIFARE.getValue()
                | CardType.MIFARE_DESFIRE.getValue();
        private final boolean[] powered = new boolean[2];
        private volatile boolean checking;

        /** Stand-in SAM slot of a contact card type: PSAM0 0, SAM1 1; -1 for the IC slot, which holds none. */
        private static int samSlot(int cardType) {
            if (cardType == CardType.PSAM0.getValue()) return 0;
            if (cardType == CardType.SAM1.getValue()) return 1;
            return -1;
        }

        private static String hex(byte[] bytes) {
            StringBuilder out = new StringBuilder();
            for (byte b : bytes) out.append(String.format("%02X", b));
            return out.toString();
        }

        public int getCardExistStatus(int cardType) {
            int sam = samSlot(cardType);
            return sam >= 0 && StandInCard.samAtr[sam] != null ? 2 : 1;
        }

        public void checkCard(int cardType, CheckCardCallbackV2 callback, int timeout) {
            checking = true;
            Delivery.whenWaiting(Thread.currentThread(), () -> {
                long end = System.currentTimeMillis() + timeout * 1000L;
                try {
                    do {
                        if (!checking) return;
                        int sam = samSlot(cardType);
                        byte[] atr = sam >= 0 ? StandInCard.samAtr[sam] : null;
                        if (atr != null) {
                            powered[sam] = true;
                            callback.findICCard(hex(atr));
                            return;
                        }
                        byte[] uid = StandInCard.uid;
                        // The stand-in card answers ISO 14443-4 (NFC) and DESFire checks, not a MIFARE-only one.
                        if (uid != null && (cardType & (CardType.NFC.getValue() | CardType.MIFARE_DESFIRE.getValue())) != 0) {
                            callback.findRFCard(hex(uid));
                            return;
                        }
                        Thread.sleep(20);
                    } while (System.currentTimeMillis() < end);
                    checking = false;
                    callback.onError(-1, "check card timeout");
                } catch (RemoteException | InterruptedException e) {
                    e.printStackTrace();
                }
            });
        }

        public void cancelCheckCard() {
            checking = false;
        }

        public void cardOff(int cardType) {
            int sam = samSlot(cardType);
            if (sam >= 0) powered[sam] = false;
        }

        public int apduCommand(int cardType, ApduSendV2 send, ApduRecvV2 recv) {
            int sam = samSlot(cardType);
            if (sam < 0 || !powered[sam]) return -1;
            ByteArrayOutputStream command = new ByteArrayOutputStream();
            command.write(send.command, 0, 4);
            if (send.lc > 0) {
                command.write(send.lc);
                command.write(send.dataIn, 0, send.lc);
            }
            if (send.le > 0) command.write(send.le);
            byte[] response = StandInCard.samApdu(sam, command.toByteArray());
            if (response == null) return -1;
            recv.outlen = (short) (response.length - 2);
            recv.outData = java.util.Arrays.copyOf(response, response.length - 2);
            recv.swa = response[response.length - 2];
            recv.swb = response[response.length - 1];
            return 0;
        }

        public int transmitApdu(int cardType, byte[] apdu, byte[] recv) {
            if ((cardType & CONTACTLESS) == 0) return -1;
            byte[] response = StandInCard.cardApdu(apdu);
            if (response == null) return -1;
            System.arraycopy(response, 0, recv, 0, response.length);
            return response.length;
        }

        // The stand-in card is no MIFARE Classic card: every MIFARE call fails.
        public int mifareAuth(int keyType, int block, byte[] key) {
            return -1;
        }

        public int mifareReadBlock(int block, byte[] data) {
            return -1;
        }

        public int mifareWriteBlock(int block, byte[] data) {
            return -1;
        }

        public int mifareIncValue(int block, byte[] value) {
            return -1;
        }

        public int mifareDecValue(int block, byte[] value) {
            return -1;
        }
    }
}
