/*
 * Adapts a card reader driven through the static dc_* calls of BasicOper to the HalInterface that
 * OrganicDriver uses. The constructor binds an anonymous HalInterface and then calls
 * initializeDriver on it, so the reader is opened during construction and an open failure escapes
 * the constructor. Most calls exchange hex strings: a reply counts as success only when it starts
 * with "0000", and its payload is the text after the first five characters, turned into bytes only
 * when it has an even length. SAM, contactless, MIFARE-style block, beep and LED calls go to the
 * reader; storage, magnetic stripe, IsoDep and extended BCA calls return fixed values.
 */
package com.nordador.dcard_d8_nlibrary;

import android.content.Context;
import android.nfc.Tag;
import android.os.RemoteException;
import android.util.Log;

import com.nordador.organicdrv.HalInterface;
import com.nordador.organicdrv.OrganicDriver;
import com.nordador.organicdrv.utilsLib;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static com.decard.NDKMethod.BasicOper.*;

public class dcard_d8_nDriver extends OrganicDriver {
    private final String TAG = "D8-N Driver";
    /**
     * Becomes true once dc_open returns a positive value in initializeDriver; no code here sets it
     * back to false, not even close.
     */
    private boolean isConnectService = false;

    public dcard_d8_nDriver(Context context) throws Exception {
        bindHAL(new HalInterface() {

            private final int LANG_CHINESE= 0;
            private final int LANG_ENGLISH = 1;
            private final int CARD_TYPE_A = 0;
            private final int CARD_TYPE_B = 1;
            private final int CARD_MODE_IDLE = 0;
            private final int CARD_MODE_ALL = 1;

            @Override
            public void initializeDriver(Context context) throws Exception {
                dc_setLanguageEnv(1);// 1:English 0:Chinese
                // A positive return means the reader opened; zero or a negative code is put into
                // the exception message, so a return of -1 gives "D8-N reader could not be opened:
                // -1".
                int iRet = dc_open("AUSB", context, "", 0);
                if (iRet > 0)
                    isConnectService = true;
                else
                    throw new Exception("D8-N reader could not be opened: " + iRet);
            }

            @Override
            public String deviceSN() throws RemoteException {
                // Returns an empty string when the dc_getver reply lacks the "0000" prefix,
                // otherwise everything after its first five characters.
                String strResultName = dc_getver();
                String SN = "";
                if (!strResultName.startsWith("0000")) {
                    // Get Device slot name failed, please check this device.

                } else {
                    String strSlotName = strResultName.substring(5);
                    SN = strSlotName;
                }
                return SN;
            }

            // Maps the caller's slot to a dc_setcpu argument: slots 0, 1 and 2 give 2, 3 and 4,
            // slot 15 gives 1, and any other value gives 0; the result is whether the reply starts
            // with "0000".
            private boolean selectSamSlot(int slot) {
                String strResultName = "";
                switch (slot) {
                    case 0:
                        strResultName = dc_setcpu(2);
                        break;
                    case 1:
                        strResultName = dc_setcpu(3);
                        break;
                    case 2:
                        strResultName = dc_setcpu(4);
                        break;
                    case 15:
                        strResultName = dc_setcpu(1);
                        break;
                    default:
                        strResultName = dc_setcpu(0);
                        break;
                }
                return strResultName.startsWith("0000");
            }

            @Override
            public boolean samExists(int slot) throws RemoteException, InterruptedException {
                // Reports true for every slot without asking the reader.
                return true;
            }

            @Override
            public byte[] samPowerOn(int slot) throws RemoteException, InterruptedException {
                // Returns null when slot selection fails, and also when the reset reply lacks
                // "0000", has no payload or has an odd number of hex characters; otherwise the
                // payload bytes, so a six-character payload gives three bytes.
                if (this.selectSamSlot(slot)) {
                    byte[] bytes = null;
                    String strResultMsg = dc_cpureset_hex();
                    if (strResultMsg.startsWith("0000")) {
                        String resultData = strResultMsg.substring(5);
                        if (!resultData.isEmpty()) {
                            if (resultData.length() % 2 == 0) {
                                bytes = utilsLib.HexStringToByteArray(resultData);
                            }
                        }
                    }
                    return bytes;
                }
                return null;
            }

            @Override
            public void samPowerOff(int slot) throws RemoteException {
                // Powers down through dc_cpudown whatever slot is given; the slot argument is not
                // passed on.
                dc_cpudown();
            }

            @Override
            public byte[] samSendApdu(int slot, byte[] data) throws RemoteException {
                // No slot is selected here: only the hex form of data goes to dc_cpuapduInt_hex.
                // Null comes back on a reply without "0000", on an empty payload or on an
                // odd-length payload.
                String strResult = utilsLib.ByteArrayToHexString(data, 0, data.length);
                String strResultData = dc_cpuapduInt_hex(strResult);
                byte[] samRecv = null;
                if (strResultData.startsWith("0000")) {
                    String resultData = strResultData.substring(5);
                    if (!resultData.isEmpty()) {
                        if (resultData.length() % 2 == 0) {
                            samRecv = utilsLib.HexStringToByteArray(resultData);
                        }
                    }
                }
                return samRecv;
            }

            @Override
            public byte[] clDetect(int timeout, int[] cardMode) throws RemoteException, InterruptedException {
                // bytes keeps the UID from the last attempt that got through dc_card_n_hex. If
                // time runs out after such an attempt, those bytes are returned even though
                // dc_pro_resethex did not succeed; otherwise the result is null.
                byte[] bytes = null;
                long start = System.currentTimeMillis();
                // Repeats the reset, configure, read and protocol-reset sequence until timeout
                // milliseconds have passed, sleeping 100 ms after each failed round. A timeout of
                // 0 or less skips the loop and returns null, and a timeout of 1000 allows roughly
                // ten rounds, fewer when the reader calls take time.
                while (System.currentTimeMillis() - start < timeout) {
                    String strResultMsg = dc_reset();
                    Log.d(TAG, "[d8rst]" + strResultMsg);
                    if (strResultMsg.startsWith("0000")) {
                        String ats = dc_config_card(0);
                        Log.d(TAG, "[d8cnf]" + ats);
                        if (ats.startsWith("0000")) {
                            String resultData = dc_card_n_hex(1);
                            Log.d(TAG, "[d8crd]" + resultData);
                            if (resultData.startsWith("0000")) {
                                String resultD8ISO14443 = resultData.substring(5);
                                if (resultD8ISO14443.length() % 2 == 0) {
                                    bytes = utilsLib.HexStringToByteArray(resultD8ISO14443);
                                    String prorst = dc_pro_resethex();
                                    Log.d(TAG, "[d8pro]" + prorst);
                                    if (prorst.startsWith("0000")) {
                                        // The UID bytes are returned at once, and only when all
                                        // four replies in this round started with "0000".
                                        return bytes;
                                    }
                                }
                            }
                        }
                    }
                    TimeUnit.MILLISECONDS.sleep(100);
                }
                return bytes;
            }

            @Override
            public void clDisconnect() throws IOException, RemoteException {
                // dc_halt is sent and its reply is not checked.
                dc_halt();
            }

            @Override
            public byte[] clSendApdu(byte[] data) throws RemoteException, IOException {
                String resultData = null;
                byte[] byrecv = null;
                String strSend = utilsLib.ByteArrayToHexString(data, 0, data.length);
                Log.d(TAG, "[d8c]" + strSend);
                String strResultData = dc_procommandInt_hex(strSend, 0x07);// to auto search card and exchange at the same time
                Log.d(TAG, "[d8r]" + strResultData);
                // Returns null unless the reply starts with "0000" and its payload has an even
                // length; the payload after the first five characters is the card's response.
                if (strResultData.startsWith("0000")) {
                    resultData = strResultData.substring(5);
                    if ((resultData.length() % 2) == 0) {
                        byrecv = utilsLib.HexStringToByteArray(resultData);
                    }
                }
                return byrecv;
            }

            @Override
            public byte[] desfireSendApdu(byte[] data) throws RemoteException, IOException {
                // DESFire commands take the same path as ordinary contactless APDUs.
                return clSendApdu(data);
            }

            @Override
            public boolean m1Auth(byte block, byte type, byte[] key, byte[] uid, int[] cardMode) throws RemoteException {
                boolean result = false;
                int KEY_TYPE_A = 0x00;
                int KEY_TYPE_B = 0x04;

                int keyType = KEY_TYPE_A; //by defult
                // Any type other than the character 'A' selects key type 0x04.
                if (type == 'A') {
                    keyType = KEY_TYPE_A;
                } else {
                    keyType = KEY_TYPE_B;
                }

                String strKeyData = utilsLib.ByteArrayToHexString(key);
                // The sector is block >> 2, so block 9 gives sector 2. The key is loaded for that
                // sector, and authentication runs only if the load reply starts with "0000".
                int nSectorNo = (block >> 2);
                String strResult = dc_load_key_hex(keyType, nSectorNo, strKeyData);
                if (strResult.startsWith("0000")) {
                    String strResultMsg = dc_authentication(keyType, nSectorNo);
                    if (strResultMsg.startsWith("0000")) {

                        result = true;
                    }
                }
                return result;
            }

            @Override
            public boolean m1ReadBlock(byte block, byte[] output, int[] cardMode) throws RemoteException {
                boolean result = false;
                // On success exactly output.length bytes are copied from the decoded payload, so
                // the reply must hold at least that many bytes or arraycopy throws.
                String strResultRead = dc_read_hex(block);
                if (strResultRead.startsWith("0000")) {
                    byte[] block_out = utilsLib.HexStringToByteArray(strResultRead.substring(5));
                    System.arraycopy(block_out, 0, output, 0, output.length);
                    result = true;
                }
                return result;
            }

            @Override
            public boolean m1WriteBlock(byte block, byte[] data, int[] cardMode) throws RemoteException {
                boolean result = false;
                String strSend = utilsLib.ByteArrayToHexString(data);
                String strResultMsg = dc_write_hex(block, strSend);
                if (strResultMsg.startsWith("0000")) {

                    result = true;
                } else {

                }
                return result;
            }

            @Override
            public boolean m1ValueOps(int opsnum, byte block, int value, int[] cardmode) throws RemoteException {
                boolean result = false;
                String strResultMsg = null;
                // opsnum 0 increments the block's value by value; any other opsnum decrements it.
                if (opsnum == 0) {
                    strResultMsg = dc_increment(block, value);
                } else {
                    strResultMsg = dc_decrement(block, value);
                }

                if (strResultMsg.startsWith("0000")) {

                    result = true;
                } else {

                }
                return result;
            }

            @Override
            public boolean storageReadInfo(int[] recordSize, int[] maxRecord, int[] lastRecordId) {
                // Storage calls have no reader behind them: each returns false and leaves its
                // output arrays untouched.
                return false;
            }

            @Override
            public void Beep() throws RemoteException {
                dc_beep((short) 50);
            }

            @Override
            public void Led(byte c, boolean on) throws RemoteException {
                // The LED selector c is passed through unchanged, with on mapped to 1 and off to
                // 0.
                dc_ctlled(c, on ? 1 : 0);
            }

            @Override
            public boolean storageReadBlock(int index, byte[] retrievedData) {
                return false;
            }

            @Override
            public boolean storageReadBlockInfo(int iI, int[] subRecordId, int[] dataOffset) {
                return false;
            }

            @Override
            public boolean storageWriteBlock(int recordId, byte[] data) {
                return false;
            }

            @Override
            public boolean storageEraseBlock(int blockId) {
                return false;
            }

            @Override
            public boolean storageExists() {
                return false;
            }

            @Override
            public boolean magStripeRead(int timeoutMs, String[] track1, String[] track2, String[] track3) throws InterruptedException, RemoteException {
                // Magnetic stripe reading is not supported by this reader, so it returns false
                // without touching the track arrays.
                return false;
            }

            @Override
            public void close() {
                // Ends the reader session opened by dc_open in initializeDriver; isConnectService
                // keeps its value.
                dc_exit();
            }

            @Override
            public byte[] isodepSet(Tag cardT) throws IOException {
                // IsoDep tags are not handled: isodepSet returns null and isodepClear does
                // nothing.
                return null;
            }

            @Override
            public void isodepClear() throws IOException {

            }

            @Override
            public byte[] extendedBCAisMyCard() {
                // The extended BCA and iterate calls do not reach the reader: byte-array ones
                // return an empty array, boolean ones false, and extendedBCAgetConfig null.
                return new byte[0];
            }

            @Override
            public byte[] extendedBCAcardInfo(String bankName) {
                return new byte[0];
            }

            @Override
            public byte[] extendedBCAbalance() {
                return new byte[0];
            }

            @Override
            public byte[] extendedBCAtopup_1(String transactionTime, String traceNumber, String terminalID, String clientRefnum, int transactionAmount) {
                return new byte[0];
            }

            @Override
            public byte[] extendedBCAtopup_2(String bcaSignature) {
                return new byte[0];
            }

            @Override
            public byte[] extendedIterate(byte[] command) {
                return new byte[0];
            }

            @Override
            public boolean extendedBCAlibVer(String[] version) {
                return false;
            }

            @Override
            public boolean extendedBCAsetConfig(String preference, String value) {
                return false;
            }

            @Override
            public String extendedBCAgetConfig() {
                return null;
            }

            @Override
            public boolean extendedBCAlastreport(String[] lastreport_1, int[] lastreport_2) {
                return false;
            }

            @Override
            public boolean extendedBCAreversal(String bcaSignature, String[] reversal_1, int[] reversal_2) {
                return false;
            }

            @Override
            public boolean extendedBCAsession_1(String bcaSessStart, String bcaLifetime, String[] session_1, int[] session_2) {
                return false;
            }

            @Override
            public boolean extendedBCAsession_2(String bcaSessClose, int[] session_3) {
                return false;
            }

        });
        // Opens the reader with the interface just bound; if the open fails, the exception leaves
        // the constructor and no driver object is returned.
        HAL.initializeDriver(context);
    }


}
