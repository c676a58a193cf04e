/*
 * Adapts Android NFC tag access to the OrganicDriver hardware interface by binding an anonymous
 * HalInterface whose methods drive a tag through IsoDep or, failing that, MifareClassic. isodepSet
 * must be called first with a discovered Tag: it opens one of the two connections and records the
 * UID, which clDetect, clSendApdu, desfireSendApdu and the m1 methods then depend on. isodepClear
 * and clDisconnect close those handles. The UID and tag are held by the outer class, while the
 * connection handles and the saved Context are held by the anonymous class. SAM, magnetic stripe,
 * storage and the extended BCA calls return fixed results or do nothing.
 */
package com.nordador.isodeplibrary;

import android.content.Context;
import android.media.MediaPlayer;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.os.RemoteException;
import android.util.Log;

import com.nordador.organicdrv.HalInterface;
import com.nordador.organicdrv.OrganicDriver;

import java.io.IOException;
import java.util.Objects;

public class isodepDriver extends OrganicDriver {
    private final String TAG = "IsoDep-Lib";

    /**
     * UID of the tag opened by isodepSet, null after isodepClear; clDetect hands out copies of it.
     */
    private byte[] isoUID = null;
    private Tag mTag = null;

    public isodepDriver(Context context) throws Exception {
        bindHAL(new HalInterface() {

            @Override
            public void initializeDriver(Context context) throws Exception {
                saveContext = context;
            }

            @Override
            public void close() {
            }

            @Override
            public String deviceSN() throws RemoteException {
                // Returns the literal text "null", not a null reference, so callers always get a
                // string.
                return "null";
            }

            private IsoDep mIsoDep = null;
            private MifareClassic mMifareClassic = null;
            // Beep reads this context, and only initializeDriver assigns it.
            private Context saveContext;

            @Override
            public void Beep() throws RemoteException {
                MediaPlayer player = MediaPlayer.create(saveContext, R.raw.beep);
                // MediaPlayer.create yields null if the sound cannot be prepared, and
                // requireNonNull turns that into a NullPointerException here. The listener
                // releases each player once playback ends, so repeated beeps do not keep players
                // open.
                Objects.requireNonNull(player).setOnCompletionListener(mp -> mp.release());
                player.start();
            }

            @Override
            public void Led(byte ledNo, boolean state) throws RemoteException {
            }

            @Override
            public byte[] isodepSet(Tag tag) throws IOException {
                mTag = tag;
                // IsoDep.get returns null when the tag does not support ISO-DEP, which selects the
                // MIFARE branch below.
                mIsoDep = IsoDep.get(mTag);
                if (mIsoDep != null) {
                    isoUID = mTag.getId();
                    // Dropping the MIFARE handle leaves only one connection active, so the m1
                    // calls return false while ISO-DEP is in use.
                    mMifareClassic = null;

                    mIsoDep.connect();
                    // Transceive timeout in milliseconds: 5000 allows five seconds per APDU
                    // exchange.
                    mIsoDep.setTimeout(5000);
                    Log.d(TAG,"card Locked OK");
                }else {
                    Log.d(TAG,"card Locked Failed");
                    // Fall back to MIFARE Classic when the tag is not ISO-DEP
                    mMifareClassic = MifareClassic.get(mTag);
                    // If the tag supports neither technology, no connection is opened and no UID
                    // is read.
                    if (mMifareClassic != null) {
                        isoUID = mTag.getId();
                        mMifareClassic.connect();
                    }
                }
                return isoUID;
            }

            @Override
            public void isodepClear() throws IOException {
                // The ISO-DEP link and any MIFARE Classic handle are closed and dropped here.
                if (mIsoDep != null && mIsoDep.isConnected()) {
                    mIsoDep.close();
                    mIsoDep = null;
                }
                // The MIFARE handle is closed whenever it is present, whether or not it is
                // connected.
                if (mMifareClassic != null) {
                    mMifareClassic.close();
                    mMifareClassic = null;
                }

                isoUID = null;
            }

            @Override
            public byte[] samPowerOn(int CardSlot) throws RemoteException, InterruptedException {
                // No SAM slots: power-on and APDU calls return null, and samExists reports false.
                return null;
            }

            @Override
            public void samPowerOff(int CardSlot) throws RemoteException {
            }

            @Override
            public byte[] samSendApdu(int CardSlot, byte[] CApdu) throws RemoteException {
                return null;
            }

            @Override
            public byte[] clDetect(int mode, int[] status) throws RemoteException, InterruptedException {
                byte[] retVal = null;

                // Answers null when isodepSet has opened neither technology; mode and status are
                // not used.
                if ((mIsoDep == null) && (mMifareClassic == null)) {
                    return retVal;
                }

                // A copy is returned so callers cannot alter the stored UID; for example, a 7-byte
                // UID yields a new 7-byte array.
                retVal = new byte[isoUID.length];
                System.arraycopy(isoUID, 0, retVal, 0, isoUID.length);

                return retVal;
            }

            @Override
            public void clDisconnect() throws IOException {
                // The IsoDep handle is closed but kept, so clSendApdu then sees isConnected as
                // false and returns null until isodepSet connects again.
                if (mIsoDep != null) {
                    mIsoDep.close();
                }
                if (mMifareClassic != null) {
                    mMifareClassic.close();
                    mMifareClassic = null;
                }

            }

            @Override
            public byte[] clSendApdu(byte[] CApdu) throws RemoteException, IOException {
                byte[] rApdu = null;

                // Null means there is no ISO-DEP link; otherwise the card's raw response APDU,
                // status word included, is returned unchanged.
                if ((mIsoDep != null) && mIsoDep.isConnected()) {
                    rApdu = mIsoDep.transceive(CApdu);
                }

                return rApdu;
            }

            @Override
            public byte[] desfireSendApdu(byte[] CApdu) throws RemoteException, IOException {
                byte[] rApdu = null;

                // Takes the same path as clSendApdu, so DESFire commands go out as plain ISO-DEP
                // transceive calls.
                if ((mIsoDep != null) && mIsoDep.isConnected()) {
                    rApdu = mIsoDep.transceive(CApdu);
                }

                return rApdu;
            }

            @Override
            public boolean magStripeRead(int i, String[] strings, String[] strings1, String[] strings2) throws InterruptedException, RemoteException {
                return false;
            }

            @Override
            public boolean samExists(int i) throws RemoteException, InterruptedException {
                return false;
            }

            @Override
            public boolean m1Auth(byte authType, byte type, byte[] uid, byte[] key, int[] statusPtr) throws RemoteException {
                // authType is used as the block number, and blockToSector maps it to its sector;
                // for example, block 9 maps to sector 2 in the 4-block sectors. A type of 'A'
                // selects key A, and any other value selects key B. IO errors give false, and uid
                // and statusPtr are unused.
                if (mMifareClassic != null) {
                    try {
                        if (type == 'A') {

                            return mMifareClassic.authenticateSectorWithKeyA(mMifareClassic.blockToSector(authType), key);
                        } else {

                            return mMifareClassic.authenticateSectorWithKeyB(mMifareClassic.blockToSector(authType), key);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();

                        return false;
                    }
                }

                return false;
            }

            @Override
            public boolean m1ReadBlock(byte Block, byte[] Data, int[] statusPtr) throws RemoteException {
                if (mMifareClassic != null) {
                    try {
                        // readBlock returns one 16-byte block, so Data must hold at least 16 bytes
                        // or arraycopy throws.
                        byte tmp[] = mMifareClassic.readBlock(Block);
                        System.arraycopy(tmp, 0, Data, 0, 16);
                        return true;
                    } catch (IOException e) {
                        e.printStackTrace();

                        return false;
                    }
                }

                return false;
            }

            @Override
            public boolean m1WriteBlock(byte Block, byte[] Data, int[] statusPtr) throws RemoteException {
                if (mMifareClassic != null) {
                    try {
                        // writeBlock requires exactly 16 bytes in Data; a wrong length raises an
                        // exception that this catch does not handle.
                        mMifareClassic.writeBlock(Block, Data);
                        return true;
                    } catch (IOException e) {
                        e.printStackTrace();

                        return false;
                    }
                }

                return false;
            }

            @Override
            public boolean m1ValueOps(int Type, byte Block, int Value, int[] statusPtr) throws RemoteException {
                if (mMifareClassic == null) {
                    return false;
                }
                // Type 0 increments and any other value decrements; transfer then writes the
                // result from the card's internal register back to the same block. For example,
                // Type 0 with Value 5 on a block holding 100 leaves 105.
                if (Type == 0) {
                    try {
                        mMifareClassic.increment(Block, Value);
                        mMifareClassic.transfer(Block);
                        return true;
                    } catch (IOException e) {
                        e.printStackTrace();

                        return false;
                    }
                } else {
                    try {
                        mMifareClassic.decrement(Block, Value);
                        mMifareClassic.transfer(Block);
                        return true;
                    } catch (IOException e) {
                        e.printStackTrace();

                        return false;
                    }
                }
            }

            // Reports that no storage exists, and each storage call below fails with false.
            @Override
            public boolean storageExists() {
                return false;
            }

            @Override
            public boolean storageReadInfo(int[] i, int[] size_value, int[] i2) {
                return false;
            }

            @Override
            public boolean storageReadBlock(int i, byte[] bytes) {
                return false;
            }

            @Override
            public boolean storageWriteBlock(int i, byte[] bytes) {
                return false;
            }

            @Override
            public boolean storageEraseBlock(int i) {
                return false;
            }

            @Override
            public boolean storageReadBlockInfo(int i, int[] length_avail, int[] nbr_erase) {
                return false;
            }


            // Returns an empty array rather than null.
            @Override
            public byte[] extendedIterate(byte[] buff) {
                return new byte[0];
            }

            // The BCA extensions are unsupported: methods returning a String or byte[] give null
            // or an empty array, and boolean methods give false.
            @Override
            public String extendedBCAgetConfig() {
                return null;
            }

            @Override
            public boolean extendedBCAsetConfig(String s, String s1) {
                return false;
            }


            @Override
            public byte[] extendedBCAisMyCard() {
                return  null;
            }

            @Override
            public boolean extendedBCAreversal(String originalMerchantId, String[] originalTraceNo, int[] flag1) {
                return false;
            }

            @Override
            public boolean extendedBCAsession_1(String s, String s1, String[] strings, int[] status) {
                return false;
            }

            @Override
            public boolean extendedBCAsession_2(String terminalId, int[] status) {
                return false;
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
            public byte[] extendedBCAcardInfo(String buff) {
                return new byte[0];
            }

            @Override
            public boolean extendedBCAlibVer(String[] LibVer) {
                return false;
            }

            @Override
            public boolean extendedBCAlastreport(String[] traceNo, int[] flag1) {
                return false;
            }

        });

        HAL.initializeDriver(context);
    }

}
