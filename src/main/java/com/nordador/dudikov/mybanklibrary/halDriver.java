/*
 * Gives a single entry point to card-terminal hardware by wrapping a primary driver and,
 * optionally, a secondary driver, each picked by an integer index from the USE_ constants. Calls
 * for NFC, contactless, SAM, DESFire, MIFARE Classic, magnetic stripe, beeper, LED and storage are
 * forwarded to the chosen driver's HAL object or to the driver itself. SAM slot numbers with
 * SAM_SLOT_MASK set are sent to the secondary driver with that bit cleared, and the extended calls
 * go only to the secondary. Methods that check for a missing driver return a fixed fallback such
 * as false, null, an empty string or DESFIRE_HW_TIMEOUT instead of throwing.
 */
package com.nordador.dudikov.mybanklibrary;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.nfc.Tag;
import android.os.RemoteException;
import android.util.Log;

import com.nordador.d130library.d130Driver;
import com.nordador.dcard_d8_nlibrary.dcard_d8_nDriver;
import com.nordador.ingenicolibrary.IngenicoDriver;
import com.nordador.isodeplibrary.isodepDriver;
import com.nordador.organicdrv.OrganicDriver;
import com.nordador.organicdrv.utilsLib;
import com.nordador.paxlibrary.PaxDriver;
import com.nordador.sunmilibraryp2.SunmiDriverP2;
import com.nordador.wiseasylibrary.IxritecDriver;
import com.nordador.z91library.Z91Driver;
import com.galvoro.smartpos.deviceservice.aidl.VerifoneDriver;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class halDriver {
    /**
     * Returned as 255 by every DESFire wrapper when no primary driver was loaded.
     */
    private final int DESFIRE_HW_TIMEOUT = 0xFF;
    private final int DESFIRE_ADDITIONAL_FRAME = 0xAF;
    private final int DESFIRE_RESULT_OK = 0;

    /**
     * Index chosen at construction; it decides which driver class JavaLoadDriver builds and cannot
     * change afterwards.
     */
    private final int selectedDriver;
    /**
     * Keeps its default of 0 with the two-argument constructor, but JavaLoadSecondaryDriver is not
     * called then, so no secondary driver exists.
     */
    private int selectedSecondaryDriver;

    /**
     * Stays null when the index has no branch in JavaLoadDriver; for example, USE_WEPOY_ENGGINE,
     * USE_SunMi_ENGGINE, USE_SunMiVsV2_ENGGINE and USE_P18q_x1 are not matched there.
     */
    private OrganicDriver mOrganicInterface = null;
    /**
     * Non-null only after the three-argument constructor matched a secondary index;
     * secondaryIntfAvail tests exactly this.
     */
    private OrganicDriver mSecondaryOrganicInterface = null;

    /* SAM slot numbers with this bit set are routed to the secondary interface */
    public static final byte SAM_SLOT_MASK = 0x10;

    /**
     * Driver indexes accepted by the constructors and compared one by one in the two loader
     * methods.
     */
    public static final int USE_NFC_NATIVE = 0;

    public static final int USE_PAX_ENGGINE = 1;
    public static final int USE_WEPOY_ENGGINE = 2;
    public static final int USE_Z91_ENGGINE = 3;
    public static final int USE_SunMi_ENGGINE = 4;
    public static final int USE_Verifone_ENGGINE = 5;
    public static final int USE_Ingenico_ENGGINE = 6;
    public static final int USE_PAX_D130_EXTERNAL_ENGGINE = 7;
    public static final int USE_SunMiP2_ENGGINE = 8;
    public static final int USE_SunMiVsV2_ENGGINE = 9;
    public static final int USE_P18q_x1 = 10;
    public static final int USE_IXRITEC_ENGGINE = 11;
    public static final int USE_Dcard_D8_N = 12;

    private Context myContext;
    private static final String TAG = "HAL-DRIVER";

    /**
     * Builds only the primary driver; any exception thrown by that driver's constructor reaches
     * the caller.
     */
    public halDriver(Context myContext, int selectedDriver) throws Exception {
        this.myContext = myContext;
        this.selectedDriver = selectedDriver;
        Log.v("OrganicLib", String.format("Loading Driver idx : %d", selectedDriver));
        JavaLoadDriver();
    }

    /**
     * Loads the primary before the secondary, so a failure in the primary stops construction
     * before any secondary driver is built.
     */
    public halDriver(Context myContext, int selectedDriver, int selectedSecondaryDriver) throws Exception {
        this.myContext = myContext;
        this.selectedDriver = selectedDriver;
        this.selectedSecondaryDriver = selectedSecondaryDriver;
        Log.v("OrganicLib", String.format("Loading Driver idx : %d", selectedDriver));
        Log.v("OrganicLib", String.format("Loading Secondary Driver idx : %d", selectedSecondaryDriver));
        JavaLoadDriver();
        JavaLoadSecondaryDriver();
    }

    /**
     * True only when the response has at least two bytes and ends in 90 00; for example, {0x6A,
     * 0x90, 0x00} gives true, while null or {0x90} gives false.
     */
    public boolean apduResultOk(byte[] tmpBuf) {
        if ((tmpBuf != null) && (tmpBuf.length > 1) && (tmpBuf[tmpBuf.length - 2] == (byte) 0x90) && (tmpBuf[tmpBuf.length - 1] == (byte) 0x00)) {
            return true;
        }

        return false;
    }

    /**
     * Joins the last two bytes as an unsigned big-endian value; masking with 0xFF stops sign
     * extension, so 0x6A 0x82 yields 0x6A82 = 27266. The buffer must be non-null and hold at least
     * two bytes.
     */
    public int apduResultCode(byte[] tmpBuf) {
        return ((tmpBuf[tmpBuf.length - 2] & 0xFF) << 8) + (tmpBuf[tmpBuf.length - 1] & 0xFF);
    }

    /**
     * Builds the primary driver with an else-if chain over the indexes; if no branch matches,
     * mOrganicInterface stays null and the guarded wrappers fall back.
     */
    private void JavaLoadDriver() throws Exception {
        if (selectedDriver == USE_NFC_NATIVE)
            mOrganicInterface = new isodepDriver(myContext);
        else if (selectedDriver == USE_PAX_ENGGINE)
            mOrganicInterface = new PaxDriver(myContext);
        else if (selectedDriver == USE_Z91_ENGGINE)
            mOrganicInterface = new Z91Driver(myContext);
        else if (selectedDriver == USE_Verifone_ENGGINE)
            mOrganicInterface = new VerifoneDriver(myContext);
        else if (selectedDriver == USE_Ingenico_ENGGINE)
            mOrganicInterface = new IngenicoDriver(myContext);
        else if (selectedDriver == USE_PAX_D130_EXTERNAL_ENGGINE)
            mOrganicInterface = new d130Driver(myContext);
        else if (selectedDriver == USE_SunMiP2_ENGGINE)
            mOrganicInterface = new SunmiDriverP2(myContext);
        else if (selectedDriver == USE_IXRITEC_ENGGINE)
            mOrganicInterface = new IxritecDriver(myContext);
        else if (selectedDriver == USE_Dcard_D8_N)
            mOrganicInterface = new dcard_d8_nDriver(myContext);
    }

    /**
     * Uses the same index-to-class mapping as JavaLoadDriver, but stores the result in the
     * secondary field.
     */
    private void JavaLoadSecondaryDriver() throws Exception {
        if (selectedSecondaryDriver == USE_NFC_NATIVE)
            mSecondaryOrganicInterface = new isodepDriver(myContext);
        else if (selectedSecondaryDriver == USE_PAX_ENGGINE)
            mSecondaryOrganicInterface = new PaxDriver(myContext);
        else if (selectedSecondaryDriver == USE_Z91_ENGGINE)
            mSecondaryOrganicInterface = new Z91Driver(myContext);
        else if (selectedSecondaryDriver == USE_Verifone_ENGGINE)
            mSecondaryOrganicInterface = new VerifoneDriver(myContext);
        else if (selectedSecondaryDriver == USE_Ingenico_ENGGINE)
            mSecondaryOrganicInterface = new IngenicoDriver(myContext);
        else if (selectedSecondaryDriver == USE_PAX_D130_EXTERNAL_ENGGINE)
            mSecondaryOrganicInterface = new d130Driver(myContext);
        else if (selectedSecondaryDriver == USE_SunMiP2_ENGGINE)
            mSecondaryOrganicInterface = new SunmiDriverP2(myContext);

        // This starts a new if rather than continuing the else-if chain, but because every
        // compared index is distinct, at most one branch across both chains assigns the field.
        if (selectedSecondaryDriver == USE_IXRITEC_ENGGINE)
            mSecondaryOrganicInterface = new IxritecDriver(myContext);
        else if (selectedSecondaryDriver == USE_Dcard_D8_N)
            mSecondaryOrganicInterface = new dcard_d8_nDriver(myContext);
    }

    /**
     * Every secondary-routed call uses this test to choose between forwarding and returning its
     * fallback.
     */
    public boolean secondaryIntfAvail() {
        return (mSecondaryOrganicInterface != null);
    }

    /**
     * Returns the primary's serial and, when a secondary exists, appends "+" and the secondary's
     * serial, so "A1" and "B2" become "A1+B2".
     */
    public String JavaReadSN() throws RemoteException {
        String SN = mOrganicInterface.HAL.deviceSN();

        if (secondaryIntfAvail()) {
            String Secondary_SN = "+" + mSecondaryOrganicInterface.HAL.deviceSN();
            SN += Secondary_SN;
        }

        return SN;
    }

    /*****************************NFC*****************************************************/
    public byte[] JavaSetIsoDep(Tag tag) throws IOException {
        // Passes the discovered NFC tag to the primary HAL and returns that HAL's response bytes.
        return mOrganicInterface.HAL.isodepSet(tag);
    }

    public void JavaClrIsoDep() throws IOException {
        mOrganicInterface.HAL.isodepClear();
    }

    /*****************************SAM*****************************************************/
    public boolean javaSamExists(byte slotNo) throws RemoteException, InterruptedException {
        // When the mask bit is clear, the slot goes unchanged to the primary. When it is set, XOR
        // clears the bit for the secondary, so slot 0x11 becomes slot 0x01 there. With no
        // secondary, this returns false.
        if ((slotNo & SAM_SLOT_MASK) == 0x00) {
            return mOrganicInterface.HAL.samExists(slotNo);
        } else {
            if (secondaryIntfAvail())
                return mSecondaryOrganicInterface.HAL.samExists((byte) (slotNo ^ SAM_SLOT_MASK));
            else
                return false;
        }
    }

    /**
     * Routes the slot the same way as javaSamExists; returns null for a masked slot when there is
     * no secondary.
     */
    public byte[] javaSamPowerOn(byte slotNo) throws RemoteException, InterruptedException {
        if ((slotNo & SAM_SLOT_MASK) == 0x00) {
            return mOrganicInterface.HAL.samPowerOn(slotNo);
        } else {
            if (secondaryIntfAvail())
                return mSecondaryOrganicInterface.HAL.samPowerOn((byte) (slotNo ^ SAM_SLOT_MASK));
            else
                return null;
        }
    }

    /**
     * Routes the slot as the other SAM calls do; a masked slot with no secondary is silently
     * ignored.
     */
    public void JavaSamPowerOff(byte slotNo) throws RemoteException {
        if ((slotNo & SAM_SLOT_MASK) == 0x00) {
            mOrganicInterface.HAL.samPowerOff(slotNo);
        } else {
            if (secondaryIntfAvail())
                mSecondaryOrganicInterface.HAL.samPowerOff((byte) (slotNo ^ SAM_SLOT_MASK));
        }
    }

    /**
     * Sends the command unchanged, and only the slot number is translated; returns null for a
     * masked slot when there is no secondary.
     */
    public byte[] JavaSamSendApdu(byte slotNo, byte[] command) throws RemoteException {
        if ((slotNo & SAM_SLOT_MASK) == 0x00) {
            return mOrganicInterface.HAL.samSendApdu(slotNo, command);
        } else {
            if (secondaryIntfAvail())
                return mSecondaryOrganicInterface.HAL.samSendApdu((byte) (slotNo ^ SAM_SLOT_MASK), command);
            else
                return null;
        }

    }


    /**
     * Returns the primary HAL's detection bytes as they are; null means no card was found, and
     * only the log line differs between the two cases.
     */
    public byte[] JavaClDetect(int sourceA, int[] tech) throws RemoteException, InterruptedException {
        byte[] result = mOrganicInterface.HAL.clDetect(sourceA, tech);

        if (result == null)
            Log.d("DETECT-CARD", "NOT-DETECT");
        else
            Log.d("DETECT-CARD", "DETECT");

        return result;
    }

    public void JavaClDisconnect() throws IOException, RemoteException {
        mOrganicInterface.HAL.clDisconnect();
    }

    public byte[] JavaClSendApdu(byte[] command) throws RemoteException, IOException {
        return mOrganicInterface.HAL.clSendApdu(command);
    }

    /**
     * Logs the command and the response as hex around the exchange; command must be non-null
     * because its length is read before sending.
     */
    public byte[] JavaDesfireSendApdu(byte[] command) throws RemoteException, IOException {
        Log.d(TAG, utilsLib.ByteArrayToHexString(command, 0, command.length));
        byte[] result = mOrganicInterface.HAL.desfireSendApdu(command);
        if (result != null) {
            Log.d(TAG, utilsLib.ByteArrayToHexString(result, 0, result.length));
        }
        return result;
    }

    /**
     * Unlike most wrappers, the DESFire calls go to the driver object itself rather than its HAL,
     * and they return 255 when no primary exists.
     */
    public int JavaDesfireSelectAid(byte[] tmpBuf) throws RemoteException, IOException {
        if (mOrganicInterface != null)
            return mOrganicInterface.desfireSelectAid(tmpBuf);
        else
            return DESFIRE_HW_TIMEOUT;
    }

    public int JavaDesfireRequestKey(byte keyVersion, byte[] keyData) throws RemoteException, IOException {
        if (mOrganicInterface != null)
            return mOrganicInterface.desfireRequestKey(keyVersion, keyData);
        else
            return DESFIRE_HW_TIMEOUT;
    }

    public int JavaDesfireAuthenticate(byte[] authData, byte[] keyData) throws RemoteException, IOException {
        if (mOrganicInterface != null)
            return mOrganicInterface.desfireAuthenticate(authData, keyData);
        else
            return DESFIRE_HW_TIMEOUT;
    }

    /**
     * The result buffer is passed through to the driver, and the returned int is the driver's
     * status code.
     */
    public int JavaDesfireReadData(byte fileNo, int offset, int length, byte[] result) throws RemoteException, IOException {
        if (mOrganicInterface != null)
            return mOrganicInterface.desfireReadData(fileNo, offset, length, result);
        else
            return DESFIRE_HW_TIMEOUT;
    }

    /**
     * The numOfRecords, result and size arguments go to the driver unchanged; this wrapper does no
     * sizing of its own.
     */
    public int JavaDesfireReadRecord(byte fileNo, int offset, int numOfRecords, byte[] result, int[] size) throws RemoteException, IOException {
        if (mOrganicInterface != null)
            return mOrganicInterface.desfireReadRecord(fileNo, offset, numOfRecords, result, size);
        else
            return DESFIRE_HW_TIMEOUT;
    }

    public int JavaDesfireGetValue(byte fileNo, int[] result) throws RemoteException, IOException {
        if (mOrganicInterface != null)
            return mOrganicInterface.desfireGetValue(fileNo, result);
        else
            return DESFIRE_HW_TIMEOUT;
    }

    public int JavaDesfireDebit(byte fileNo, int value) throws RemoteException, IOException {
        if (mOrganicInterface != null)
            return mOrganicInterface.desfireDebit(fileNo, value);
        else
            return DESFIRE_HW_TIMEOUT;
    }

    public int JavaDesfireWriteRecord(byte fileNo, int offset, int length, byte[] data) throws RemoteException, IOException {
        if (mOrganicInterface != null)
            return mOrganicInterface.desfireWriteRecord(fileNo, offset, length, data);
        else
            return DESFIRE_HW_TIMEOUT;
    }

    public int JavaDesfireWriteData(byte fileNo, int offset, int length, byte[] data) throws RemoteException, IOException {
        if (mOrganicInterface != null)
            return mOrganicInterface.desfireWriteData(fileNo, offset, length, data);
        else
            return DESFIRE_HW_TIMEOUT;
    }

    public int JavaDesfireCommitTransaction() throws RemoteException, IOException {
        if (mOrganicInterface != null)
            return mOrganicInterface.desfireCommitTransaction();
        else
            return DESFIRE_HW_TIMEOUT;
    }

    public int JavaDesfireAbortTransaction() throws RemoteException, IOException {
        if (mOrganicInterface != null)
            return mOrganicInterface.desfireAbortTransaction();
        else
            return DESFIRE_HW_TIMEOUT;
    }

    public boolean Javam1Auth(byte authType, byte blockNo, byte[] key, byte[] tag, int[] eCode) throws RemoteException {
        return mOrganicInterface.HAL.m1Auth(authType, blockNo, key, tag, eCode);
    }

    public boolean Javam1ReadBlock(byte blockNo, byte[] block, int[] eCode) throws RemoteException {
        // Sets the error code to -1 before the call, so a caller still sees -1 when no primary
        // exists; eCode needs at least one element.
        eCode[0] = 0xFFFFFFFF;

        if (mOrganicInterface != null)
            return mOrganicInterface.HAL.m1ReadBlock(blockNo, block, eCode);
        else
            return false;
    }

    public boolean Javam1WriteBlock(byte blockNo, byte[] block, int[] eCode) throws RemoteException {
        // Presets eCode to -1 in the same way as Javam1ReadBlock.
        eCode[0] = 0xFFFFFFFF;

        if (mOrganicInterface != null)
            return mOrganicInterface.HAL.m1WriteBlock(blockNo, block, eCode);
        else
            return false;
    }

    /**
     * Unlike the block read and write calls, eCode is not preset here, so it keeps the caller's
     * value when no primary exists.
     */
    public boolean Javam1ValueOps(int cmd, byte blockNo, int value, int[] eCode) throws RemoteException {
        if (mOrganicInterface != null)
            return mOrganicInterface.HAL.m1ValueOps(cmd, blockNo, value, eCode);
        else
            return false;
    }

    /**
     * The three track arrays are output holders passed through to the HAL; returns false without a
     * primary driver.
     */
    public boolean JavaMagStripeRead(int timeoutMs, String[] track1, String[] track2, String[] track3) throws RemoteException, InterruptedException {
        if (mOrganicInterface != null)
            return mOrganicInterface.HAL.magStripeRead(timeoutMs, track1, track2, track3);
        else
            return false;
    }


    /**
     * Without a primary driver, plays the bundled R.raw.beep sound on the music stream instead of
     * the hardware beeper.
     */
    public void JavaBeep() throws RemoteException {
        if (mOrganicInterface != null)
            mOrganicInterface.HAL.Beep();
        else {
            MediaPlayer mp = MediaPlayer.create(myContext, R.raw.beep);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // No reference to the player is kept, so the completion listener is where it gets
            // released after playback.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }
    }

    /**
     * With no primary driver, the LED request is dropped without any error.
     */
    public void JavaLed(byte color, boolean mode) throws RemoteException {
        if (mOrganicInterface != null)
            mOrganicInterface.HAL.Led(color, mode);
    }

    /**
     * Encrypts with Triple-DES in CBC mode without padding, so the input length must be a multiple
     * of 8 bytes or doFinal throws IllegalBlockSizeException. The IV must be 8 bytes.
     */
    void des3ede3cbcEncript(byte[] iv, byte[] key, byte[] in, byte[] out) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
        Cipher encCipher = Cipher.getInstance("DESede/CBC/NoPadding");
        SecretKeySpec myKey = new SecretKeySpec(key, "DESede");
        IvParameterSpec myIv = new IvParameterSpec(iv);

        encCipher.init(Cipher.ENCRYPT_MODE, myKey, myIv);

        byte[] result = encCipher.doFinal(in);
        // Copies out.length bytes of ciphertext, so out must not be longer than in; a 16-byte
        // input with an 8-byte out keeps only the first block. An empty input leaves out
        // untouched.
        if (result.length > 0)
            System.arraycopy(result, 0, out, 0, out.length);
    }

    /**
     * Each storage wrapper forwards to the primary HAL and returns false when no primary driver
     * exists.
     */
    public boolean JavaStorageExists() {
        if (mOrganicInterface != null)
            return mOrganicInterface.HAL.storageExists();
        else
            return false;
    }

    public boolean JavaStorageReadInfo(int[] info0, int[] info1, int[] info2) {
        if (mOrganicInterface != null)
            return mOrganicInterface.HAL.storageReadInfo(info0, info1, info2);
        else
            return false;
    }

    public boolean JavaStorageReadBlockInfo(int blockNo, int[] info0, int[] info1) {
        if (mOrganicInterface != null)
            return mOrganicInterface.HAL.storageReadBlockInfo(blockNo, info0, info1);
        else
            return false;
    }

    public boolean JavaStorageReadBlock(int blockNo, byte[] result) {
        if (mOrganicInterface != null)
            return mOrganicInterface.HAL.storageReadBlock(blockNo, result);
        else
            return false;
    }

    public boolean JavaStorageEraseBlock(int blockNo) {
        if (mOrganicInterface != null)
            return mOrganicInterface.HAL.storageEraseBlock(blockNo);
        else
            return false;
    }

    public boolean JavaStorageWriteBlock(int blockNo, byte[] data) {
        if (mOrganicInterface != null)
            return mOrganicInterface.HAL.storageWriteBlock(blockNo, data);
        else
            return false;
    }

    /**
     * All extended calls go only to the secondary driver; the fallback is false, null or an empty
     * string, depending on the return type.
     */
    public boolean JavaExtendedBCAlibVer(String[] versions) {
        if (secondaryIntfAvail())
            return mSecondaryOrganicInterface.HAL.extendedBCAlibVer(versions);
        else
            return false;
    }

    public byte[] JavaExtendedBCAisMyCard() {
        if (secondaryIntfAvail())
            return mSecondaryOrganicInterface.HAL.extendedBCAisMyCard();
        else
            return null;
    }

    public boolean JavaExtendedBCAsetConfig(String merchantId, String tid) {
        if (secondaryIntfAvail())
            return mSecondaryOrganicInterface.HAL.extendedBCAsetConfig(merchantId, tid);
        else
            return false;
    }

    /**
     * Returns "" rather than null when there is no secondary, so callers can use the result
     * without a null check.
     */
    public String JavaExtendedBCAgetConfig() {
        if (secondaryIntfAvail())
            return mSecondaryOrganicInterface.HAL.extendedBCAgetConfig();
        else
            return "";
    }

    public byte[] JavaExtendedBCAbalance() {
        if (secondaryIntfAvail())
            return mSecondaryOrganicInterface.HAL.extendedBCAbalance();
        else
            return null;
    }

    /**
     * cardInfo and eCode are output holders filled by the secondary HAL.
     */
    public boolean JavaExtendedBCAsession_1(String merchantId, String cardId, String[] cardInfo, int[] eCode) {
        if (secondaryIntfAvail())
            return mSecondaryOrganicInterface.HAL.extendedBCAsession_1(merchantId, cardId, cardInfo, eCode);
        else
            return false;
    }

    public boolean JavaExtendedBCAsession_2(String cardInfo, int[] eCode) {
        if (secondaryIntfAvail())
            return mSecondaryOrganicInterface.HAL.extendedBCAsession_2(cardInfo, eCode);
        else
            return false;
    }

    /**
     * Every argument is passed to the secondary HAL unchanged; returns null without a secondary
     * driver.
     */
    public byte[] JavaExtendedBCAtopup_1(String cardInfo, String tid, String dateTime, String terminalSeqNo, int amount) {
        if (secondaryIntfAvail())
            return mSecondaryOrganicInterface.HAL.extendedBCAtopup_1(cardInfo, tid, dateTime, terminalSeqNo, amount);
        else
            return null;
    }

    public byte[] JavaExtendedBCAtopup_2(String batchId) {
        if (secondaryIntfAvail())
            return mSecondaryOrganicInterface.HAL.extendedBCAtopup_2(batchId);
        else
            return null;
    }

    public boolean JavaExtendedBCAreversal(String params, String[] params2, int[] params3) {
        if (secondaryIntfAvail())
            return mSecondaryOrganicInterface.HAL.extendedBCAreversal(params, params2, params3);
        else
            return false;
    }

    public boolean JavaExtendedBCAlastreport(String[] params, int[] params2) {
        if (secondaryIntfAvail())
            return mSecondaryOrganicInterface.HAL.extendedBCAlastreport(params, params2);
        else
            return false;
    }

    public byte[] JavaExtendedBCAcardInfo(String cardId) {
        if (secondaryIntfAvail())
            return mSecondaryOrganicInterface.HAL.extendedBCAcardInfo(cardId);
        else
            return null;
    }

    /**
     * Forwards raw command bytes to the secondary HAL and returns its reply, or null when there is
     * no secondary.
     */
    public byte[] JavaExtendedIterate(byte[] command) {
        if (secondaryIntfAvail())
            return mSecondaryOrganicInterface.HAL.extendedIterate(command);
        else
            return null;
    }


    /**
     * Closes the primary driver's HAL and, when present, the secondary driver's HAL.
     */
    public void close() {
        // The fields are not cleared after closing, so later calls still reach the closed HALs.
        if (mOrganicInterface != null)
            mOrganicInterface.HAL.close();
        if (mSecondaryOrganicInterface != null)
            mSecondaryOrganicInterface.HAL.close();
    }

}
