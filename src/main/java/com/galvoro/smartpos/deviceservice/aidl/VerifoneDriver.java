/*
 * Adapts a bound device service to the OrganicDriver hardware interface. The constructor installs
 * an anonymous HalInterface and then initializes it. Initialization binds the service and blocks
 * until the connection callback fills in the handles for the beeper, printer, magnetic reader,
 * scanner, contactless reader, two contact-card readers and LED. Later calls forward to these
 * handles. Contactless detection and magnetic-stripe reads report through asynchronous listeners,
 * so they are made blocking. The listener sets a flag and calls notifyAll on the reader object,
 * while the caller waits on that object in a loop. Results and statuses come back through
 * one-element arrays.
 */
package com.galvoro.smartpos.deviceservice.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.nordador.organicdrv.HalInterface;
import com.nordador.organicdrv.OrganicDriver;
import com.nordador.organicdrv.utilsLib;

import java.io.IOException;

public class VerifoneDriver extends OrganicDriver {
    private final String TAG = "Verifone Driver";
    /**
     * Set only in onServiceConnected and null until then, as are the handles below; deviceSN
     * dereferences it directly.
     */
    private IDeviceService idevice;
    private IBeeper mIBeeper = null;
    private IPrinter printer = null;
    private IMagCardReader msr = null;
    private IScanner scanner = null;
    private IRFCardReader irfCardReader = null;
    /**
     * Index 0 holds the service's reader 1 and index 1 holds reader 2. The id argument of the sam
     * methods indexes this array directly, so the valid ids are 0 and 1.
     */
    private IInsertCardReader iInsertCardReader[] = new IInsertCardReader[2];
    private ILed mLed = null;

    public VerifoneDriver(Context context) throws Exception {
        // bindHAL is called first and HAL.initializeDriver last, so the constructor itself blocks
        // until the service connects whenever binding starts.
        bindHAL(new HalInterface() {
            @Override
            public void initializeDriver(Context context) {
                boolean status;
                // Held in an array so the anonymous callback can set it. The binding thread and
                // the callback read and write it under the context's monitor.
                final boolean[] answered = {false};
                Intent intent = new Intent();
                intent.setAction("com.galvoro.smartpos.device_service");
                intent.setPackage("com.galvoro.smartpos.deviceservice");
                // bindService returns false when binding cannot start; BIND_AUTO_CREATE creates
                // the service if it is not running.
                status = context.bindService(intent, new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        idevice = IDeviceService.Stub.asInterface(iBinder);
                        // The handles are fetched in order. A RemoteException stops at the failing
                        // getter and leaves the later handles null, but the waiter is still
                        // released below.
                        try {
                            mIBeeper = idevice.getBeeper();
                            printer = idevice.getPrinter();
                            msr = idevice.getMagCardReader();
                            scanner = idevice.getScanner(0);
                            irfCardReader = idevice.getRFCardReader();
                            iInsertCardReader[0] = idevice.getInsertCardReader(1);
                            iInsertCardReader[1] = idevice.getInsertCardReader(2);
                            mLed = idevice.getLed();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // The flag is set and the waiter woken under the same monitor it waits on,
                        // so the wake-up cannot slip between its check and its wait.
                        synchronized (context) {
                            answered[0] = true;
                            context.notifyAll();
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        // Disconnection also releases any waiter, so initialization cannot stay
                        // blocked on this path.
                        synchronized (context) {
                            answered[0] = true;
                            context.notifyAll();
                        }
                    }
                }, Context.BIND_AUTO_CREATE);

                // When binding started, blocks until a connection callback notifies on this same
                // context object.
                synchronized (context) {
                    try {
                        // The loop guards against spurious wake-ups and is skipped entirely when
                        // binding did not start. On interruption the error is logged and
                        // initialization returns, possibly before any handle is set.
                        while (status && !answered[0])
                            context.wait();
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Interrupted Exception while getting lock" + e.getMessage());
                    }
                }
                // Reports only whether binding started, not whether the handles were obtained.
                if (!status) {
                    Log.i(TAG, "deviceService connect fail!");
                } else {
                    Log.i(TAG, "deviceService connect success");
                }
            }

            @Override
            public String deviceSN() throws RemoteException {
                return idevice.getDeviceInfo().getSerialNo();
            }

            @Override
            public byte[] samPowerOn(int id) throws RemoteException {
                // Powers up the reader and returns a new zero-length array; no ATR is read here.
                iInsertCardReader[id].powerUp();
                byte[] atr = new byte[0];
                return atr;
            }

            @Override
            public void samPowerOff(int id) throws RemoteException {
                iInsertCardReader[id].powerDown();
            }

            @Override
            public byte[] samSendApdu(int id, byte[] apdu) throws RemoteException {
                byte[] answer = null;
                // Returns null without any exchange when the reader reports no card present.
                if (iInsertCardReader[id].isPSAMCardExists()) {
                    answer = iInsertCardReader[id].exchangeApdu(apdu);
                }
                return answer;
            }

            @Override
            public byte[] clDetect(int timeout, final int[] cardType) throws RemoteException, InterruptedException {
                final byte[][] uid = new byte[][]{null};
                final int[] intCardType = new int[]{OrganicDriver.CARDTYPE_UNKNOWN};
                // Detect card from RF
                if (irfCardReader != null) {
                    final boolean[] detected = {false};
                    final boolean[] finished = {false};
                    // Because onCardPass into different thread, we have to use synchronize
                    irfCardReader.searchCard(new RFSearchListener.Stub() {
                        //定义6种感应卡类型常量
                        final int VERIFONE_S50_CARD = 0;
                        final int VERIFONE_S70_CARD = 1;
                        final int VERIFONE_PRO_CARD = 2;
                        final int VERIFONE_S50_PRO_CARD = 3;
                        final int VERIFONE_S70_PRO_CARD = 4;
                        final int VERIFONE_CPU_CARD = 5;

                        @Override
                        public void onCardPass(int cardcode) throws android.os.RemoteException {
                            //确定检测到的卡结果
                            if ((VERIFONE_S50_CARD == cardcode) || (VERIFONE_S70_CARD == cardcode))
                                intCardType[0] = OrganicDriver.CARDTYPE_MIFARE;
                            else if (VERIFONE_CPU_CARD == cardcode)
                                intCardType[0] = OrganicDriver.CARDTYPE_JAVA;

                            // Written before the synchronized block, so releasing the monitor
                            // publishes it to the waiting thread, which reads it after reacquiring
                            // the monitor.
                            detected[0] = true;
                            synchronized (irfCardReader) {
                                finished[0] = true;
                                irfCardReader.notifyAll();
                            }
                        }

                        @Override
                        public void onFail(int errCode, String message) throws android.os.RemoteException {
                            //检测卡失败
                            Log.e("Message", String.format("eror %04X: %s", errCode, message));
                            //检测过程失败，直接退出
                            synchronized (irfCardReader) {
                                finished[0] = true;
                                irfCardReader.notifyAll();
                            }
                        }
                    }, timeout / 1000);
                    // Has no timeout of its own and returns only after the service calls
                    // onCardPass or onFail.
                    synchronized (irfCardReader) {
                        while (!finished[0])
                            irfCardReader.wait();
                    }
                    if (detected[0]) {
                        // The reset answer is only logged and is not returned.
                        byte[] atr = irfCardReader.cardReset();
                        if (atr != null)
                            Log.d("ATR", utilsLib.ByteArrayToHexString(atr, 0, atr.length));
                        // Get the serial number
                        Bundle bundleInfo = irfCardReader.getCardInfo();
                        if (bundleInfo != null) {
                            byte[] sn = bundleInfo.getByteArray("sn");
                            uid[0] = sn;
                            if (uid[0] != null)
                                Log.d("UID", utilsLib.ByteArrayToHexString(uid[0], 0, uid[0].length));
                        }
                        cardType[0] = intCardType[0];
                    }
                }
                return uid[0];
            }

            // Does nothing; no disconnect is sent to the reader.
            @Override
            public void clDisconnect() {

            }

            @Override
            public byte[] clSendApdu(byte[] apdu) throws RemoteException {
                // Goes straight to the contactless reader; desfireSendApdu uses the same path.
                return irfCardReader.exchangeApdu(apdu);
            }

            @Override
            public byte[] desfireSendApdu(byte[] apdu) throws RemoteException {
                return clSendApdu(apdu);
            }

            @Override
            public boolean m1Auth(byte block, byte authmode, byte[] key, byte[] uid, int[] status) throws RemoteException {
                int int_authmode;
                // A mode byte of 0x41 maps to 0 and any other byte to 1; for example, 0x42 gives
                // 1. The call succeeds only when authBlock returns a positive value.
                if (authmode == (byte) 0x41)
                    int_authmode = 0;
                else
                    int_authmode = 1;
                return (irfCardReader.authBlock(block, int_authmode, key) > 0);
            }

            @Override
            public boolean m1ReadBlock(byte block, byte[] bArray, int[] status) throws RemoteException {
                // Preset to -1, then replaced by the reader's result; 0 counts as success.
                status[0] = -1;
                status[0] = irfCardReader.readBlock(block, bArray);
                return status[0] == 0;
            }

            @Override
            public boolean m1WriteBlock(byte block, byte[] bArray, int[] status) throws RemoteException {
                status[0] = -1;
                status[0] = irfCardReader.writeBlock(block, bArray);
                return (status[0] == 0);
            }

            @Override
            public boolean m1ValueOps(int optype, byte block, int value, int[] status) throws RemoteException {
                status[0] = -1;
                // optype 0 increases the value and any other optype decreases it; for example, 1
                // and 2 both decrease.
                if (optype == 0)
                    status[0] = irfCardReader.increaseValue(block, value);
                else
                    status[0] = irfCardReader.decreaseValue(block, value);
                return (status[0] == 0);
            }

            // Does nothing; no binding or handle is released.
            @Override
            public void close() {

            }

            @Override
            public boolean magStripeRead(int timeout, final String[] strTrack1, final String[] strTrack2, final String[] strTrack3) throws InterruptedException, RemoteException {
                final boolean[] ret = {false};
                final boolean[] finished = {false};
                // The timeout is passed in seconds, using the same integer division as in
                // clDetect.
                msr.searchCard(timeout / 1000, new MagCardListener.Stub() {
                    @Override
                    public void onSuccess(Bundle bundle) throws RemoteException {
                        bundle.getString("PAN", "Get Pan fails");
                        strTrack1[0] = bundle.getString("TRACK1", "Get Track1 fails");
                        strTrack2[0] = bundle.getString("TRACK2", "Get Track2 fails");
                        strTrack3[0] = bundle.getString("TRACK3", "Get Track3 fails");
                        bundle.getString("SERVICE_CODE", "fails");
                        bundle.getString("EXPIRED_DATE", "fails");
                        ret[0] = true;
                        synchronized (msr) {
                            finished[0] = true;
                            msr.notifyAll();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) throws RemoteException {
                        synchronized (msr) {
                            finished[0] = true;
                            msr.notifyAll();
                        }
                    }

                    @Override
                    public void onTimeout() throws RemoteException {
                        synchronized (msr) {
                            finished[0] = true;
                            msr.notifyAll();
                        }
                    }
                });
                // Blocks until one of the three callbacks sets finished; there is no local
                // timeout.
                synchronized (msr) {
                    while (!finished[0])
                        msr.wait();
                }
                return ret[0];
            }

            @Override
            public boolean samExists(int id) throws RemoteException, InterruptedException {
                // assume its always there for verifone
                return true;
            }

            @Override
            public void Beep() throws RemoteException {
                // Does nothing when the beeper handle was not obtained at connection time.
                if (mIBeeper != null) {
                    mIBeeper.startBeep(200);  /*beep for 200ms*/
                }
            }

            @Override
            public void Led(byte led, boolean state) throws RemoteException {
                // Shifts the index by one, so led 0 switches the service's LED 1.
                if (state) {
                    mLed.turnOn(led + 1);
                } else {
                    mLed.turnOff(led + 1);
                }
            }

            @Override
            public byte[] extendedBCAbalance() {
                return new byte[0];
            }

            @Override
            public byte[] extendedBCAtopup_1(String s, String s1, String s2, String s3, int i) {
                return new byte[0];
            }

            @Override
            public byte[] extendedBCAtopup_2(String s) {
                return new byte[0];
            }

            @Override
            public byte[] extendedBCAcardInfo(String s) {
                return new byte[0];
            }

            @Override
            public void isodepClear() throws IOException {

            }

            @Override
            public String extendedBCAgetConfig() {
                return null;
            }

            @Override
            public boolean storageExists() {
                return false;
            }

            @Override
            public byte[] isodepSet(Tag tag) throws IOException {
                return null;
            }

            @Override
            public byte[] extendedBCAisMyCard() {
                return null;
            }

            @Override
            public boolean storageWriteBlock(int i, byte[] bytes) {
                return false;
            }

            @Override
            public byte[] extendedIterate(byte[] bytes) {
                return new byte[0];
            }

            @Override
            public boolean storageReadInfo(int[] ints, int[] ints1, int[] ints2) {
                return false;
            }

            @Override
            public boolean extendedBCAlastreport(String[] strings, int[] ints) {
                return false;
            }

            @Override
            public boolean storageReadBlockInfo(int i, int[] ints, int[] ints1) {
                return false;
            }

            @Override
            public boolean extendedBCAreversal(String s, String[] strings, int[] ints) {
                return false;
            }

            @Override
            public boolean storageEraseBlock(int i) {
                return false;
            }

            @Override
            public boolean extendedBCAsession_1(String s, String s1, String[] strings, int[] ints) {
                return false;
            }

            @Override
            public boolean storageReadBlock(int i, byte[] bytes) {
                return false;
            }

            @Override
            public boolean extendedBCAlibVer(String[] strings) {
                return false;
            }

            @Override
            public boolean extendedBCAsession_2(String s, int[] ints) {
                return false;
            }

            @Override
            public boolean extendedBCAsetConfig(String s, String s1) {
                return false;
            }

        });
        // Runs the binding and wait above on the thread that constructs the driver.
        HAL.initializeDriver(context);
    }
}
