// Stand-in for the VFI device service a terminal runs: a test hands it to Robolectric as the binder that
// bindService("com.galvoro.smartpos.device_service") connects to. Its devices serve the shared stand-in card
// and SAMs (StandInCard): insert card reader n is SAM slot n - 1, LED n is leds[n]; it has no scanner camera.
package standin;

import android.os.Bundle;
import android.os.RemoteException;

import com.galvoro.smartpos.deviceservice.aidl.IBeeper;
import com.galvoro.smartpos.deviceservice.aidl.IDeviceInfo;
import com.galvoro.smartpos.deviceservice.aidl.IDeviceService;
import com.galvoro.smartpos.deviceservice.aidl.IInsertCardReader;
import com.galvoro.smartpos.deviceservice.aidl.ILed;
import com.galvoro.smartpos.deviceservice.aidl.IMagCardReader;
import com.galvoro.smartpos.deviceservice.aidl.IPrinter;
import com.galvoro.smartpos.deviceservice.aidl.IRFCardReader;
import com.galvoro.smartpos.deviceservice.aidl.IScanner;
import com.galvoro.smartpos.deviceservice.aidl.RFSearchListener;
import com.galvoro.smartpos.deviceservice.aidl.ScannerListener;

public class VfiService extends IDeviceService.Stub {
    /** Card type code of an ISO 14443-4 CPU card, what the stand-in card is. */
    private static final int CPU_CARD = 5;

    private final IInsertCardReader[] insertCardReaders = new IInsertCardReader[StandInCard.samAtr.length + 1];
    private final IRFCardReader rfCardReader = new RfReader();
    private final IPrinter printer = new IPrinter() {};
    private final IMagCardReader magCardReader = (timeoutSeconds, listener) ->
            // No stripe is ever swiped on the stand-in: the search times out.
            Delivery.whenWaiting(Thread.currentThread(), () -> {
                try {
                    Thread.sleep(timeoutSeconds * 1000L);
                    listener.onTimeout();
                } catch (InterruptedException | RemoteException e) {
                    e.printStackTrace();
                }
            });

    public VfiService() {
        for (int reader = 1; reader < insertCardReaders.length; reader++) insertCardReaders[reader] = new SamReader(reader - 1);
    }

    public IBeeper getBeeper() {
        // The duration is ignored and nothing sounds, where a real beeper sounds; each call only
        // adds one to StandInCard.beeps.
        return milliseconds -> StandInCard.beeps++;
    }

    public IPrinter getPrinter() {
        return printer;
    }

    public IMagCardReader getMagCardReader() {
        return magCardReader;
    }

    public IScanner getScanner(int cameraId) {
        return new IScanner.Stub() {
            public void startScan(Bundle bundle, long timeout, ScannerListener listener) throws RemoteException {
                throw new RemoteException("no camera " + cameraId);
            }

            public void stopScan() {
            }
        };
    }

    public IRFCardReader getRFCardReader() {
        return rfCardReader;
    }

    public IInsertCardReader getInsertCardReader(int reader) throws RemoteException {
        if (reader < 1 || reader >= insertCardReaders.length) throw new RemoteException("no insert card reader " + reader);
        return insertCardReaders[reader];
    }

    public ILed getLed() {
        return new ILed() {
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

    public IDeviceInfo getDeviceInfo() {
        // The serial number comes from StandInCard.serial, which a test sets, not from the device.
        return () -> StandInCard.serial;
    }

    private static final class SamReader implements IInsertCardReader {
        private final int samSlot;
        private boolean powered;

        SamReader(int samSlot) {
            this.samSlot = samSlot;
        }

        public boolean isPSAMCardExists() {
            return StandInCard.samAtr[samSlot] != null;
        }

        public boolean powerUp() {
            powered = isPSAMCardExists();
            return powered;
        }

        public boolean powerDown() {
            powered = false;
            return true;
        }

        public byte[] exchangeApdu(byte[] apdu) {
            return powered ? StandInCard.samApdu(samSlot, apdu) : null;
        }
    }

    /** The contactless reader; the stand-in card's reset answer and serial number are its UID. */
    private static final class RfReader implements IRFCardReader {
        private byte[] found;

        public void searchCard(RFSearchListener listener, int timeoutSeconds) {
            // Clearing found before each search makes cardReset, getCardInfo and exchangeApdu
            // answer null until this search finds the card.
            found = null;
            Delivery.whenWaiting(Thread.currentThread(), () -> {
                long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
                try {
                    do {
                        byte[] uid = StandInCard.uid;
                        if (uid != null) {
                            found = uid.clone();
                            // Every card found is reported as CPU_CARD, whatever UID a test has
                            // set.
                            listener.onCardPass(CPU_CARD);
                            return;
                        }
                        Thread.sleep(20);
                    } while (System.currentTimeMillis() < end);
                    listener.onFail(0xA7, "search card timeout");
                } catch (RemoteException | InterruptedException e) {
                    e.printStackTrace();
                }
            });
        }

        public byte[] cardReset() {
            return found == null ? null : found.clone();
        }

        public Bundle getCardInfo() {
            if (found == null) return null;
            Bundle info = new Bundle();
            info.putByteArray("sn", found.clone());
            return info;
        }

        public byte[] exchangeApdu(byte[] apdu) {
            return found == null ? null : StandInCard.cardApdu(apdu);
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
