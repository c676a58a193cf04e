// Stand-in for the USDK device service a terminal runs: a test hands it to Robolectric as the binder that
// bindService("com.usdk.apiservice") connects to. Its devices serve the shared stand-in card and SAMs
// (StandInCard): PSAM reader n is SAM slot n - 1, the IC slot holds no card, LED n is leds[n].
package standin;

import android.os.RemoteException;

import com.usdk.apiservice.aidl.UDeviceService;
import com.usdk.apiservice.aidl.beeper.UBeeper;
import com.usdk.apiservice.aidl.device.UDeviceManager;
import com.usdk.apiservice.aidl.icreader.BytesValue;
import com.usdk.apiservice.aidl.icreader.IntValue;
import com.usdk.apiservice.aidl.icreader.OnInsertListener;
import com.usdk.apiservice.aidl.icreader.UICCpuReader;
import com.usdk.apiservice.aidl.led.ULed;
import com.usdk.apiservice.aidl.magreader.OnSwipeListener;
import com.usdk.apiservice.aidl.magreader.UMagReader;
import com.usdk.apiservice.aidl.rfreader.OnPassAndActiveListener;
import com.usdk.apiservice.aidl.rfreader.URFReader;

import java.util.Arrays;

public class UsdkService extends UDeviceService.Stub {
    /** How long a contactless search waits for a card. */
    private static final long SEARCH_MILLIS = 1000;

    private boolean registered;
    private final CpuReader icReader = new CpuReader(-1);
    private final CpuReader[] psamReaders = new CpuReader[StandInCard.samAtr.length + 1];
    private final RfReader rfReader = new RfReader();
    private final UMagReader magReader = (timeoutSeconds, listener) ->
            // No stripe is ever swiped on the stand-in: the search times out.
            Delivery.whenWaiting(Thread.currentThread(), () -> {
                try {
                    Thread.sleep(timeoutSeconds * 1000L);
                    listener.onTimeout();
                } catch (InterruptedException | RemoteException e) {
                    e.printStackTrace();
                }
            });

    public UsdkService() {
        for (int reader = 0; reader < psamReaders.length; reader++) psamReaders[reader] = new CpuReader(reader - 1);
    }

    private void checkRegistered() throws RemoteException {
        if (!registered) throw new RemoteException("device service not registered");
    }

    public void register() {
        registered = true;
    }

    public void debugLog(boolean logcat, boolean logFile) throws RemoteException {
        checkRegistered();
    }

    public String getVersion() throws RemoteException {
        checkRegistered();
        // A fixed string, where the real service reports its own version.
        return "stand-in";
    }

    public UDeviceManager getDeviceManager() throws RemoteException {
        checkRegistered();
        // The device manager's only answer is StandInCard.serial, which a test sets, instead of a
        // serial read from the device.
        return () -> () -> StandInCard.serial;
    }

    public UICCpuReader getICCpuReader() throws RemoteException {
        checkRegistered();
        return icReader;
    }

    public UICCpuReader getPSamReader(int reader) throws RemoteException {
        checkRegistered();
        if (reader < 0 || reader >= psamReaders.length) throw new RemoteException("no PSAM reader " + reader);
        return psamReaders[reader];
    }

    public URFReader getRFReader() throws RemoteException {
        checkRegistered();
        return rfReader;
    }

    public UBeeper getBeeper() throws RemoteException {
        checkRegistered();
        // The duration is ignored and nothing sounds, where a real beeper sounds; each call only
        // adds one to StandInCard.beeps for a test to read.
        return milliseconds -> StandInCard.beeps++;
    }

    public ULed getLed() throws RemoteException {
        checkRegistered();
        return new ULed() {
            public void turnOn(int led) throws RemoteException {
                set(led, true);
            }

            public void turnOff(int led) throws RemoteException {
                set(led, false);
            }

            private void set(int led, boolean on) throws RemoteException {
                if (led < 0 || led >= StandInCard.leds.length) throw new RemoteException("no LED " + led);
                StandInCard.leds[led] = on;
            }
        };
    }

    public UMagReader getMagReader() throws RemoteException {
        checkRegistered();
        return magReader;
    }

    /** A contact reader over one stand-in SAM slot (-1: the IC slot, which holds no card). */
    private static final class CpuReader implements UICCpuReader {
        private final int samSlot;
        private boolean powered;

        CpuReader(int samSlot) {
            this.samSlot = samSlot;
        }

        private byte[] atr() {
            return samSlot >= 0 && samSlot < StandInCard.samAtr.length ? StandInCard.samAtr[samSlot] : null;
        }

        public boolean isCardIn() {
            return atr() != null;
        }

        public void searchCard(OnInsertListener listener) {
            Delivery.whenWaiting(Thread.currentThread(), () -> {
                try {
                    if (isCardIn()) listener.onCardInsert();
                    else listener.onFail(-1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            });
        }

        public int initModule(int voltage, int baudRate) {
            // Voltage and baud rate are ignored and the call always succeeds; no card module is
            // configured.
            return 0;
        }

        public int powerUp(BytesValue atr, IntValue cardType) {
            byte[] answer = atr();
            if (answer == null) return -1;
            powered = true;
            atr.setData(answer.clone());
            cardType.setData(1);
            return 0;
        }

        public int powerDown() {
            powered = false;
            return 0;
        }

        public int exchangeApdu(byte[] apdu, BytesValue response) {
            if (!powered) return -1;
            byte[] answer = StandInCard.samApdu(samSlot, apdu);
            if (answer == null) return -1;
            response.setData(answer);
            return 0;
        }
    }

    /** The contactless reader; an activation answer is the UID's length, then the UID. */
    private static final class RfReader implements URFReader {
        public void searchCardAndActivate(OnPassAndActiveListener listener) {
            Delivery.whenWaiting(Thread.currentThread(), () -> {
                long end = System.currentTimeMillis() + SEARCH_MILLIS;
                try {
                    do {
                        byte[] response = new byte[1024];
                        if (activate("PRO_CARD", response) == 0) {
                            listener.onActivate(Arrays.copyOf(response, 1 + response[0]));
                            return;
                        }
                        Thread.sleep(20);
                    } while (System.currentTimeMillis() < end);
                    listener.onFail(-1);
                } catch (RemoteException | InterruptedException e) {
                    e.printStackTrace();
                }
            });
        }

        public int activate(String cardType, byte[] response) {
            byte[] uid = StandInCard.uid;
            if (uid == null) return -1;
            response[0] = (byte) uid.length;
            System.arraycopy(uid, 0, response, 1, uid.length);
            return 0;
        }

        public byte[] getCardSerialNo(byte[] response) {
            return Arrays.copyOfRange(response, 1, 1 + response[0]);
        }

        public byte[] exchangeApdu(byte[] apdu) {
            return StandInCard.cardApdu(apdu);
        }

        // The stand-in card is no MIFARE Classic card: every MIFARE call fails.
        public int authBlock(int block, int keyType, byte[] key) {
            return -1;
        }

        public int readBlock(int block, byte[] data) {
            return -1;
        }

        public int writeBlock(int block, byte[] data) {
            return -1;
        }

        public int increaseValue(int block, int value) {
            return -1;
        }

        public int decreaseValue(int block, int value) {
            return -1;
        }
    }
}
