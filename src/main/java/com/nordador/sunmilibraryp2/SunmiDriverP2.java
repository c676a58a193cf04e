/*
 * Adapts the OrganicDriver hardware layer to SunmiPayKernel. The constructor gets the kernel
 * singleton and binds an anonymous HalInterface whose methods forward to the kernel's read-card
 * and basic-operation objects. It then calls initializeDriver, so construction blocks until the
 * kernel reports a connection or 30 s pass. Many operations check isConnectService first and
 * otherwise return null, false or do nothing. The three asynchronous detections (samPowerOn,
 * clDetect, magStripeRead) share one pattern: lock ReadCardOptV2, start checkCard with a callback
 * that stores its result and calls notifyAll, then wait with a timeout. samSendApdu and
 * samPowerOff share connectedSlot to track which mapped slot is powered.
 */
package com.nordador.sunmilibraryp2;

import android.content.Context;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.nordador.organicdrv.HalInterface;
import com.nordador.organicdrv.OrganicDriver;
import com.nordador.organicdrv.utilsLib;
import com.sunmi.pay.hardware.aidl.AidlConstants.CardType;
import com.sunmi.pay.hardware.aidlv2.bean.ApduRecvV2;
import com.sunmi.pay.hardware.aidlv2.bean.ApduSendV2;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;

import sunmi.paylib.SunmiPayKernel;

public class SunmiDriverP2 extends OrganicDriver {
    /**
     * Used only by the power-on error log; the other log calls pass literal tags.
     */
    private final String TAG = "Sunmi Driver P2";
    /**
     * Kernel singleton whose mReadCardOptV2 and mBasicOptV2 back every hardware call; it also
     * serves as the monitor that initializeDriver waits on for the connect callback.
     */
    private final SunmiPayKernel mSunmiPayKernel;
    /**
     * Set true by onConnectPaySDK and false by onDisconnectPaySDK; the gated methods read it to
     * decide whether to touch the kernel at all.
     */
    private boolean isConnectService = false;
    /**
     * Mapped slot that samSendApdu last powered on successfully; null means none. samPowerOff
     * clears it only when it powers off that same mapped slot, so the next APDU to it repowers the
     * card.
     */
    private CardType connectedSlot = null;

    /**
     * Declared to throw Exception; returns only after initializeDriver's wait ends, whether by
     * notification, timeout or interrupt.
     */
    public SunmiDriverP2(Context context) throws Exception {
        this.mSunmiPayKernel = SunmiPayKernel.getInstance();
        bindHAL(new HalInterface() {
            // Converts the HAL slot number to a kernel card type, for example 15 to IC, 1 and 13
            // to SAM1, and 0, 14 or any unlisted value such as 7 to PSAM0.
            private CardType mappingSlot(int slot) {
                CardType sunmiSlot = CardType.PSAM0;
                switch (slot) {
                    case 0:
                        sunmiSlot = CardType.PSAM0;
                        break;
                    case 1:
                        sunmiSlot = CardType.SAM1;
                        break;
                    case 15:
                        sunmiSlot = CardType.IC;
                        break;
                    case 13:
                        sunmiSlot = CardType.SAM1;
                        break;
                    case 14:
                        sunmiSlot = CardType.PSAM0;
                        break;
                    default:
                        sunmiSlot = CardType.PSAM0;
                        break;
                }
                return sunmiSlot;
            }

            @Override
            public void initializeDriver(Context context) {
                // The connect and disconnect callbacks signal through the kernel object's monitor,
                // which the wait below blocks on.
                mSunmiPayKernel.initPaySDK(context, new SunmiPayKernel.ConnectCallback() {

                    @Override
                    public void onConnectPaySDK() {
                        // The flag is set inside the lock before notifyAll, so the thread woken
                        // from the wait below already sees it as true.
                        synchronized (mSunmiPayKernel) {
                            isConnectService = true;
                            mSunmiPayKernel.notifyAll();
                        }
                    }

                    @Override
                    public void onDisconnectPaySDK() {
                        // A disconnect also wakes a waiting initializeDriver; the flag is then
                        // cleared outside the lock.
                        synchronized (mSunmiPayKernel) {
                            mSunmiPayKernel.notifyAll();
                        }

                        isConnectService = false;
                    }

                });
                // Blocks the caller for up to 30000 ms. The outcome is not checked here, so after
                // a timeout isConnectService stays false and the gated methods return their empty
                // results.
                synchronized (mSunmiPayKernel) {
                    try {
                        mSunmiPayKernel.wait(30000);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged and initialization returns normally.
                        Log.e("Message", "Interrupted Exception while getting lock" + e.getMessage());
                    }
                }
            }

            @Override
            public String deviceSN() throws RemoteException {
                // Reads the "SN" system parameter directly, without checking isConnectService.
                return mSunmiPayKernel.mBasicOptV2.getSysParam("SN");
            }

            @Override
            public boolean samExists(int slot) throws RemoteException {
                boolean isExists = false;
                if (isConnectService) {
                    CardType sunmiSlot = mappingSlot(slot);
                    // 2 means a card is present in the slot
                    isExists = mSunmiPayKernel.mReadCardOptV2.getCardExistStatus(sunmiSlot.getValue()) == 2 ? true : false;
                    // Logs the HAL slot as two hex digits, so slot 13 prints as "0D Exist" or "0D
                    // Missing".
                    Log.d("SAM", String.format("%02X %s", slot, isExists ? "Exist" : "Missing"));
                }
                return isExists;
            }

            @Override
            public byte[] samPowerOn(int slot) throws RemoteException {
                // One-element array so the anonymous callback can store the ATR, since captured
                // locals must be effectively final.
                byte[][] result = new byte[1][];
                result[0] = null;
                if (isConnectService) {
                    CardType sunmiSlot = mappingSlot(slot);
                    ReadCardOptV2 mReadCardOptV2 = mSunmiPayKernel.mReadCardOptV2;
                    // The lock is taken before checkCard, so a callback on another thread cannot
                    // get the monitor to notify until wait releases it, and its notification is
                    // not lost.
                    synchronized (mReadCardOptV2) {
                    // The mapped slot value is passed as the card type with 60 as the check
                    // timeout. Every callback wakes the waiter, but only findICCard stores a
                    // result, the ATR hex string converted to bytes.
                    mReadCardOptV2.checkCard(sunmiSlot.getValue(), new CheckCardCallbackV2.Stub() {
                        @Override
                        public void findMagCard(Bundle info) throws RemoteException {
                            synchronized (mReadCardOptV2) {
                                mReadCardOptV2.notifyAll();
                            }
                        }

                        @Override
                        public void findICCard(String atr) throws RemoteException {
                            result[0] = utilsLib.HexStringToByteArray(atr);
                            synchronized (mReadCardOptV2) {
                                mReadCardOptV2.notifyAll();
                            }
                        }

                        @Override
                        public void findRFCard(String uuid) throws RemoteException {
                            synchronized (mReadCardOptV2) {
                                mReadCardOptV2.notifyAll();
                            }
                        }

                        @Override
                        public void onError(int code, String message) throws RemoteException {
                            // The error code is logged in hex.
                            Log.d(TAG, String.format("Error Power %02X, %s", code, message));
                            synchronized (mReadCardOptV2) {
                                mReadCardOptV2.notifyAll();
                            }
                        }

                        @Override
                        public void findICCardEx(Bundle cardInfo) throws RemoteException {
                            synchronized (mReadCardOptV2) {
                                mReadCardOptV2.notifyAll();
                            }
                        }

                        @Override
                        public void findRFCardEx(Bundle cardInfo) throws RemoteException {
                            synchronized (mReadCardOptV2) {
                                mReadCardOptV2.notifyAll();
                            }
                        }

                        @Override
                        public void onErrorEx(Bundle error) throws RemoteException {
                            synchronized (mReadCardOptV2) {
                                mReadCardOptV2.notifyAll();
                            }
                        }
                    }, 60);

                        try {
                            // Waits at most 30 s here, whatever timeout was passed to checkCard
                            // above.
                            mReadCardOptV2.wait(30000);
                        } catch (InterruptedException e) {
                            Log.e("Message", "Interrupted Exception while getting lock" + e.getMessage());
                        }
                    }
                    // With no ATR (not found, other card type, error or timeout) the pending check
                    // is cancelled before returning.
                    if (result[0] == null)
                        mReadCardOptV2.cancelCheckCard();
                }
                // ATR bytes, or null if not connected or no IC card answered.
                return result[0];

            }

            @Override
            public void samPowerOff(int slot) throws RemoteException {
                // Powers off the mapped slot, so 1 and 13 both power off SAM1, and clears
                // connectedSlot only when that same mapped slot is recorded.
                CardType sunmiSlot;
                if (isConnectService) {
                    sunmiSlot = mappingSlot(slot);
                    mSunmiPayKernel.mReadCardOptV2.cardOff(sunmiSlot.getValue());
                    if (connectedSlot == sunmiSlot)
                        connectedSlot = null;
                }
            }

            // Splits a raw command APDU into header, Lc, data and Le. Length 4 is header only;
            // length 5 puts the fifth byte in Le. Otherwise the fifth byte is Lc and a byte after
            // the data is Le. Example: 13 bytes with Lc 7 gives 7 data bytes, and since 12 < 13
            // the last byte becomes Le. With 12 bytes Le is 0. Input shorter than 4 bytes, or
            // shorter than Lc + 5, makes arraycopy throw.
            private ApduSendV2 convertApduSunMi(byte[] apduOrganic, int apduLength) {
                ApduSendV2 retData = new ApduSendV2();

                switch (apduLength) {
                    case 4:
                        retData.command = new byte[4];
                        System.arraycopy(apduOrganic, 0, retData.command, 0, 4);
                        retData.le = 0;
                        retData.lc = 0;
                        break;
                    case 5:
                        retData.command = new byte[4];
                        System.arraycopy(apduOrganic, 0, retData.command, 0, 4);
                        retData.lc = 0;
                        // Masking reads the byte unsigned, so 0x80 gives Le 128 rather than -128.
                        retData.le = (short) (apduOrganic[4] & 0x00ff);
                        break;
                    default:
                        retData.command = new byte[4];
                        System.arraycopy(apduOrganic, 0, retData.command, 0, 4);
                        retData.lc = (short) (apduOrganic[4] & 0x00ff);;
                        retData.dataIn = new byte[retData.lc];
                        System.arraycopy(apduOrganic, 5, retData.dataIn, 0, retData.lc);
                        // Only a byte left over after header, Lc and data is taken as Le.
                        if ((retData.lc + 5) < apduLength) {
                            retData.le = (short) (apduOrganic[apduLength - 1] & 0x000000ff);
                        } else {
                            retData.le = 0;
                        }
                        break;
                }

                return retData;
            }

            @Override
            public byte[] samSendApdu(int slot, byte[] command) throws RemoteException {
                // Response data followed by SW1 and SW2, or null when not connected or apduCommand
                // returns nonzero.
                byte[] retData = null;
                if (isConnectService) {
                    ReadCardOptV2 mReadCardOptV2 = mSunmiPayKernel.mReadCardOptV2;
                    CardType sunmiSlot = mappingSlot(slot);
                    // The card is repowered only when the mapped slot changes. Slots 1 and 13 both
                    // map to SAM1, so switching between them does not repower. A failed power-on
                    // is logged and leaves connectedSlot as it was, so the next APDU tries again;
                    // the APDU is still sent.
                    if (connectedSlot != sunmiSlot) {
                        byte[] atr = samPowerOn(slot);
                        if (atr == null)
                            Log.d("SWITCH", "FAILED");
                        else
                            connectedSlot = sunmiSlot;
                    }
                    ApduRecvV2 apdu_recv = new ApduRecvV2();


                    // Sent to the mapped slot even when the power-on above failed; apduLength is
                    // the full command length.
                    int res = mReadCardOptV2.apduCommand(sunmiSlot.getValue(), convertApduSunMi(command, command.length), apdu_recv);
                    if (res == 0) {
                        // Two extra bytes hold the status words. For example outlen 3 gives a
                        // 5-byte array with SW1 at 3 and SW2 at 4; an empty response gives just
                        // the two status bytes.
                        retData = new byte[apdu_recv.outlen + 2];
                        if (apdu_recv.outlen > 0) {
                            System.arraycopy(apdu_recv.outData, 0, retData, 0, apdu_recv.outlen);
                        }
                        retData[apdu_recv.outlen] = apdu_recv.swa;
                        retData[apdu_recv.outlen + 1] = apdu_recv.swb;

                    }
                }

                return retData;
            }

            @Override
            public byte[] clDetect(int milis, int[] type) throws RemoteException {
                byte[][] result = new byte[1][];
                result[0] = null;
                if (isConnectService) {
                    // type[0] selects a single MIFARE or DESFire mask; any other value ORs NFC,
                    // MIFARE and DESFire so any of them can be detected.
                    int cardtype = 0;
                    if (type[0] == CARDTYPE_MIFARE)
                        cardtype = CardType.MIFARE.getValue();
                    else if (type[0] == CARDTYPE_DESFIRE)
                        cardtype = CardType.MIFARE_DESFIRE.getValue();
                    else
                        cardtype = CardType.NFC.getValue() |
                                CardType.MIFARE.getValue() |
                                CardType.MIFARE_DESFIRE.getValue();


                    ReadCardOptV2 mReadCardOptV2 = mSunmiPayKernel.mReadCardOptV2;
                    synchronized (mReadCardOptV2) {
                    // The check timeout is milis / 1000 in integer division, so 5000 gives 5 and
                    // anything under 1000 gives 0.
                    mReadCardOptV2.checkCard(cardtype, new CheckCardCallbackV2.Stub() {
                        @Override
                        public void findMagCard(Bundle info) throws RemoteException {
                            synchronized (mReadCardOptV2) {
                                mReadCardOptV2.notifyAll();
                            }
                        }

                        @Override
                        public void findICCard(String atr) throws RemoteException {
                            synchronized (mReadCardOptV2) {
                                mReadCardOptV2.notifyAll();
                            }
                        }

                        @Override
                        public void findRFCard(String uuid) throws RemoteException {
                            // Only the RF callback stores a result, the card identifier hex string
                            // converted to bytes; every other callback just wakes the waiter,
                            // leaving null.
                            result[0] = utilsLib.HexStringToByteArray(uuid);
                            synchronized (mReadCardOptV2) {
                                mReadCardOptV2.notifyAll();
                            }
                        }

                        @Override
                        public void onError(int code, String message) throws RemoteException {

                            synchronized (mReadCardOptV2) {
                                mReadCardOptV2.notifyAll();
                            }
                        }

                        @Override
                        public void findICCardEx(Bundle cardInfo) throws RemoteException {
                            synchronized (mReadCardOptV2) {
                                mReadCardOptV2.notifyAll();
                            }
                        }

                        @Override
                        public void findRFCardEx(Bundle cardInfo) throws RemoteException {
                            synchronized (mReadCardOptV2) {
                                mReadCardOptV2.notifyAll();
                            }
                        }

                        @Override
                        public void onErrorEx(Bundle error) throws RemoteException {
                            synchronized (mReadCardOptV2) {
                                mReadCardOptV2.notifyAll();
                            }
                        }
                    }, milis / 1000);

                        try {
                            // Waits twice the requested time, so 5000 waits up to 10000 ms. A
                            // milis of 0 gives wait(0), which in Java waits with no timeout until
                            // notified.
                            mReadCardOptV2.wait(milis * 2);
                        } catch (InterruptedException e) {
                            Log.e("Message", "Interrupted Exception while getting lock" + e.getMessage());
                        }
                    }
                }
                // Logged outside the connection check, so a disconnected kernel also logs
                // NOT-DETECT.
                if (result[0] == null)
                    Log.d("DETECT-CARD", "NOT-DETECT");
                else
                    Log.d("DETECT-CARD", "DETECT");

                return result[0];
            }

            @Override
            public void clDisconnect() throws RemoteException {
                if (isConnectService) {
                    int cardtype;
                    // Uses the same combined NFC, MIFARE and DESFire mask as clDetect's default,
                    // so any contactless card type is powered off.
                    cardtype = CardType.NFC.getValue() |
                            CardType.MIFARE.getValue() |
                            CardType.MIFARE_DESFIRE.getValue();

                    mSunmiPayKernel.mReadCardOptV2.cardOff(cardtype);
                }
            }

            @Override
            public byte[] clSendApdu(byte[] apdu) throws RemoteException {
                byte[] retData = null;
                if (isConnectService) {
                    ReadCardOptV2 mReadCardOptV2 = mSunmiPayKernel.mReadCardOptV2;
                    // The kernel writes the response into this 1024-byte buffer and returns its
                    // length; a length of 0 or less yields null.
                    byte[] recvBuff = new byte[1024];
                    int recvLen = mReadCardOptV2.transmitApdu(CardType.NFC.getValue(), apdu, recvBuff);
                    if (recvLen > 0) {
                        retData = new byte[recvLen];
                        System.arraycopy(recvBuff, 0, retData, 0, recvLen);
                    }
                }
                return retData;
            }

            @Override
            public byte[] desfireSendApdu(byte[] apdu) throws RemoteException {
                // DESFire commands go through the same NFC transmit path as other contactless
                // APDUs.
                return clSendApdu(apdu);
            }

            @Override
            public boolean m1Auth(byte blockNo, byte keyType, byte[] keyA, byte[] uid, int[] errCode) throws RemoteException {
                // Not gated on isConnectService. The keyA bytes are sent for either key type, and
                // success is a zero return from mifareAuth.
                boolean isOk = true;

                // 'A' selects key A (0), anything else key B (1)
                int sunmiKeyType = keyType == 65 ? 0 : 1;
                // Preset failure code that stays in errCode unless authentication succeeds.
                errCode[0] = 20481;

                if (mSunmiPayKernel.mReadCardOptV2.mifareAuth(sunmiKeyType, blockNo, keyA) == 0) {
                    errCode[0] = 0;
                    isOk = true;
                } else
                    isOk = false;

                return isOk;
            }

            @Override
            public boolean m1ReadBlock(byte blockNo, byte[] buff, int[] errCode) throws RemoteException {
                boolean isOk = false;
                errCode[0] = 20485;
                // Here any positive return counts as success, unlike auth and write, which require
                // exactly 0.
                if (mSunmiPayKernel.mReadCardOptV2.mifareReadBlock(blockNo, buff) > 0) {
                    errCode[0] = 0;
                    isOk = true;
                }

                return isOk;
            }

            @Override
            public boolean m1WriteBlock(byte blockNo, byte[] buff, int[] errCode) throws RemoteException {
                boolean isOk = false;
                errCode[0] = 20486;
                if (mSunmiPayKernel.mReadCardOptV2.mifareWriteBlock(blockNo, buff) == 0) {
                    errCode[0] = 0;
                    isOk = true;
                }
                return isOk;
            }

            @Override
            public boolean m1ValueOps(int opType, byte blockNo, int value, int[] errCode) throws RemoteException {
                boolean isOk = false;
                // Packs the value little-endian, so 300 becomes 2C 01 00 00 and 0x01020304 becomes
                // 04 03 02 01.
                byte[] buff = new byte[4];
                buff[0] = (byte) value;
                buff[1] = (byte) (value >> 8);
                buff[2] = (byte) (value >> 16);
                buff[3] = (byte) (value >> 24);

                // Preset to -1, then replaced by the kernel's return code; opType 0 increments and
                // any other value decrements.
                errCode[0] = 0xffffffff;
                if (opType == 0)
                {
                    errCode[0] = mSunmiPayKernel.mReadCardOptV2.mifareIncValue(blockNo, buff);
                } else {
                    errCode[0] = mSunmiPayKernel.mReadCardOptV2.mifareDecValue(blockNo, buff);
                }

                if (errCode[0] == 0)
                    isOk = true;

                return isOk;
            }

            @Override
            public boolean magStripeRead(int milis, String[] track1, String[] track2, String[] track3) throws RemoteException {
                // Temporary arrays receive the tracks inside the callback; the caller's outputs
                // are written once, after the wait.
                final boolean[] result = {false};
                final String[] tmpTrack1 = new String[1];
                final String[] tmpTrack2 = new String[1];
                final String[] tmpTrack3 = new String[1];

                if (isConnectService) {
                    ReadCardOptV2 mReadCardOptV2 = mSunmiPayKernel.mReadCardOptV2;
                    synchronized (mReadCardOptV2) {
                    // Timeout handling matches clDetect: milis / 1000 for the check and milis * 2
                    // for the wait. The IC, RF and onErrorEx callbacks do nothing, so only
                    // findMagCard or onError end the wait early.
                    mReadCardOptV2.checkCard(CardType.MAGNETIC.getValue(), new CheckCardCallbackV2.Stub() {
                        @Override
                        public void findMagCard(Bundle info) throws RemoteException {
                            // Tracks are read from the result Bundle under the keys TRACK1, TRACK2
                            // and TRACK3; result becomes true only on this path.
                            tmpTrack1[0] = info.getString("TRACK1");
                            tmpTrack2[0] = info.getString("TRACK2");
                            tmpTrack3[0] = info.getString("TRACK3");
                            result[0] = true;

                            synchronized (mReadCardOptV2) {
                                mReadCardOptV2.notifyAll();
                            }
                        }

                        @Override
                        public void findICCard(String atr) throws RemoteException {

                        }

                        @Override
                        public void findRFCard(String uuid) throws RemoteException {

                        }

                        @Override
                        public void onError(int code, String message) throws RemoteException {
                            synchronized (mReadCardOptV2) {
                                mReadCardOptV2.notifyAll();
                            }
                        }

                        @Override
                        public void findICCardEx(Bundle info) throws RemoteException {

                        }

                        @Override
                        public void findRFCardEx(Bundle info) throws RemoteException {

                        }

                        @Override
                        public void onErrorEx(Bundle error) throws RemoteException {

                        }
                    }, milis / 1000);

                        try {
                            mReadCardOptV2.wait(milis * 2);
                        } catch (InterruptedException e) {
                            Log.e("Message", "Interrupted Exception while getting lock" + e.getMessage());
                        }
                    }
                    // Copied even after a timeout or error, so the outputs are then null.
                    track1[0] = tmpTrack1[0];
                    track2[0] = tmpTrack2[0];
                    track3[0] = tmpTrack3[0];

                }
                return result[0];
            }

            @Override
            public void Beep() {
                if (isConnectService) {
                    try {
                        // A RemoteException is printed and swallowed, so Beep never throws.
                        mSunmiPayKernel.mBasicOptV2.buzzerOnDevice(1, 3000, 500, 200);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void Led(byte flag, boolean status) throws RemoteException {
                if (isConnectService) {
                    int stat;
                    BasicOptV2 basic = mSunmiPayKernel.mBasicOptV2;
                    // Flags 1, 2, 3 and 0 map to device LEDs 3, 2, 1 and 4. status true sends 0
                    // and false sends 1; any other flag is ignored.
                    switch (flag) {
                        case 1:
                            stat = status ? 0 : 1;
                            basic.ledStatusOnDevice(3, stat);
                            break;
                        case 2:
                            stat = status ? 0 : 1;
                            basic.ledStatusOnDevice(2, stat);
                            break;
                        case 3:
                            stat = status ? 0 : 1;
                            basic.ledStatusOnDevice(1, stat);
                            break;
                        case 0:
                            stat = status ? 0 : 1;
                            basic.ledStatusOnDevice(4, stat);
                            break;
                        default:
                            break;
                    }
                }
            }

            // This and the other extended methods below return fixed values (an empty array, null
            // or false) and never touch the kernel.
            @Override
            public byte[] extendedBCAbalance() {
                return new byte[0];
            }

            @Override
            public byte[] extendedBCAisMyCard() {
                return null;
            }

            @Override
            public byte[] extendedBCAtopup_1(String ordemID, String partnerRef, String betterBCAteryID, String accessoryID, int topupAmount) {
                return new byte[0];
            }

            @Override
            public byte[] extendedBCAtopup_2(String reversalData) {
                return new byte[0];
            }

            @Override
            public String extendedBCAgetConfig() {
                return null;
            }

            @Override
            public byte[] extendedBCAcardInfo(String mode) {
                return new byte[0];
            }

            @Override
            public void close() {
                // Releases the kernel only when connected; isConnectService changes only if the
                // disconnect callback fires.
                if (isConnectService) {
                    mSunmiPayKernel.destroyPaySDK();
                }
            }

            @Override
            public byte[] extendedIterate(byte[] data) {
                return new byte[0];
            }

            @Override
            public boolean extendedBCAreversal(String testreversaldata, String[] lastreport_out, int[] lastreport_len_out) {
                return false;
            }

            @Override
            public boolean extendedBCAlastreport(String[] lastreport_out, int[] lastreport_len_out) {
                return false;
            }

            @Override
            public boolean extendedBCAlibVer(String[] lib_ver_out) {
                return false;
            }

            @Override
            public boolean extendedBCAsession_1(String session_data_in, String cmd_token, String[] session_data_out, int[] session_data_out_len) {
                return false;
            }

            @Override
            public boolean extendedBCAsession_2(String session_data_out, int[] session_data_out_len) {

                return false;
            }

            @Override
            public boolean extendedBCAsetConfig(String newXmlConfig, String xmlPath) {
                return false;
            }

            // Returns null without using the tag; isodepClear below does nothing.
            @Override
            public byte[] isodepSet(Tag tags) {
                return null;
            }
            @Override
            public void isodepClear() {

            }

            // No storage is backed here; every storage method reports false.
            @Override
            public boolean storageExists() {
                return false;
            }

            @Override
            public boolean storageReadBlock(int block, byte[] buff) {
                return false;
            }

            @Override
            public boolean storageWriteBlock(int block, byte[] buff) {
                return false;
            }

            @Override
            public boolean storageEraseBlock(int block) {
                return false;
            }

            @Override
            public boolean storageReadInfo(int[] sector, int[] block, int[] blocksize) {
                return false;
            }

            @Override
            public boolean storageReadBlockInfo(int curBlock, int[] sector, int[] datasize) {
                return false;
            }
        });
        // Runs after bindHAL, through the inherited HAL reference, so the constructor blocks for
        // up to 30 s.
        this.HAL.initializeDriver(context);
    }
}
