/*
 * Adapts a card-reader library to the OrganicDriver HAL contract: the constructor binds an
 * anonymous HalInterface and then initializes it through HAL, so the BankCard, Core and sound
 * objects exist before any card call is made. Most card methods follow one pattern: allocate a
 * fixed buffer, pass a one-element int array as an in/out length, and on a zero return copy
 * exactly that many bytes into a right-sized array, otherwise return null or false. Contact and
 * SAM slots, contactless polling, MIFARE block operations and magnetic-stripe reads all go through
 * the shared mBankCard. LED, storage, isodep and the extended operations are stubs with fixed
 * results.
 */
package com.nordador.wiseasylibrary;

import android.content.Context;
import android.nfc.Tag;
import android.os.RemoteException;
import android.util.Log;

import com.nordador.organicdrv.HalInterface;
import com.nordador.organicdrv.OrganicDriver;
import com.nordador.organicdrv.utilsLib;

import java.io.IOException;
import java.util.Arrays;

import jalrarix.sdk4.libbasebinder.BankCard;
import jalrarix.sdk4.libbasebinder.Core;

public class IxritecDriver extends OrganicDriver {
    public IxritecDriver(Context context) throws Exception
    {
        bindHAL(new HalInterface() {

            // Created only in initializeDriver; every method that dereferences these three fields
            // needs that call first, which the outer constructor makes.
            private Core mCore;
            private SoundPoolUtils soundPoolUtils;
            private BankCard mBankCard;
            private static final String TAG = "Wepoy Driver";


            // Slot codes passed to BankCard.sendAPDU; samPowerOn and samPowerOff also use
            // SEND_APDU_ICC as a readCard or openCloseCardReader slot.
            private static final int SEND_APDU_ICC = 0x8100;
            private static final int SEND_APDU_PSAM1 = 0x9100;
            private static final int SEND_APDU_PSAM2 = 0xA100;
            // Return codes from readCard; clDetect compares the later detection codes against
            // buffer[0] rather than against the return value.
            private static final int ReadResponse_Got_Card_Magnetic_Success = 0;
            private static final int ReadResponse_Read_Card_failed = 1;
            private static final int ReadResponse_Got_Card_Magnetic_failed = 2;
            private static final int ReadResponse_Timeout = 3;
            private static final int ReadResponse_Cancel_Searching_Card = 4;
            private static final int ReadResponse_Contact_IC_card_insert = 5;
            private static final int ReadResponse_Contactless_IC_Card_detected = 7;

            private static final int ReadResponse_multi_Contactless_IC_Card_are_detected = 39;
            private static final int ReadResponse_Card4428_detected = 37;
            private static final int ReadResponse_Card4442_detected = 21;
            private static final int ReadResponse_AT24CXX_Card_detected = 69;
            private static final int ReadResponse_AT88SC102_Card_detected = 53;
            private static final int ReadResponse_M1_S50_Card_detected = 55;
            private static final int ReadResponse_M1_S70_Card_detected = 71;
            private static final int ReadResponse_UltraLight_NTAG203_Card_detected = 87;
            private static final int ReadResponse_DesFire_Card_detected = 135;

            private static final String DESFIRE_SEND = "DESFIRE_SEND";
            private static final String DESFIRE_RESP = "DESFIRE_RESP";

            // The context parameter here shadows the constructor's, and both Core and BankCard are
            // built from it; an exception from either constructor propagates out of the
            // IxritecDriver constructor.
            @Override
            public void initializeDriver(Context context) throws Exception {

                mCore = new Core(context);
                mBankCard = new BankCard(context);

                soundPoolUtils = new SoundPoolUtils();
                soundPoolUtils.initSound(context, R.raw.beep);


            }

            @Override
            public String deviceSN() throws RemoteException {
                return mCore.readDeviceSN();
            }


            // Reader 0x01 selects SEND_APDU_ICC, 0x0F selects 0x100, and any other value falls
            // back to 0x4100, with a fixed 60 passed as readCard's timeout argument.
            @Override
            public byte[] samPowerOn(int reader) throws RemoteException {
                int slot;
                switch(reader)
                {
                    case 0x01:
                        slot = SEND_APDU_ICC;
                        break;

                    case 0x0F:
                        slot = 0x100;
                        break;

                    default:
                        slot = 0x4100;

                }

                // len[0] starts at the buffer capacity of 255; whatever readCard leaves there sets
                // the length of the returned ATR.
                byte[] buffer = new  byte[255];
                int[] len = new int[1];
                len[0] = 255;
                int iRet = mBankCard.readCard((byte) 0x00, slot, 60, buffer, len, "App Sam");
                Log.d(TAG, String.format("readCard : %02X", iRet));

                // Any return code except 0xFF, a failed read or a timeout is treated as a powered
                // card, and the first len[0] bytes are returned as the ATR.
                if(iRet!=0xFF && iRet!=ReadResponse_Read_Card_failed && iRet!=ReadResponse_Timeout)
                {
                    byte[] atrData = new byte[len[0]];
                    System.arraycopy(buffer, 0, atrData, 0, len[0]);
                    return atrData;
                }

                return null;
            }

            // Uses the same reader-to-slot mapping as samPowerOn so that power-off targets the
            // slot that power-on opened.
            @Override
            public void samPowerOff(int reader) throws RemoteException {
                int slot;
                switch(reader)
                {
                    case 0x01:
                        slot = SEND_APDU_ICC;
                        break;

                    case 0x0F:
                        slot = 0x100;
                        break;

                    default:
                        slot = 0x4100;

                }
                mBankCard.openCloseCardReader(slot, 0x02);
            }

            // This mapping is not the one the power methods use: reader 0x0F sends to
            // SEND_APDU_ICC, 0x01 to SEND_APDU_PSAM2, and any other reader to SEND_APDU_PSAM1.
            @Override
            public byte[] samSendApdu(int reader, byte[] data) throws RemoteException {
                int slot;
                switch(reader)
                {
                    case 0x0F:
                        slot = SEND_APDU_ICC;
                        break;

                    case 0x01:
                        slot = SEND_APDU_PSAM2;
                        break;

                    default:
                        slot = SEND_APDU_PSAM1;

                }
                byte[] apduOut = new  byte[1024];
                int[] apduOutLen = new int[1];
                // data must be non-null because its length is read; a nonzero result returns null,
                // while a zero result with a reported length of 0 returns an empty array.
                if(mBankCard.sendAPDU(slot, data, data.length, apduOut, apduOutLen) == 0)
                {
                    byte[] Atpout = new byte[apduOutLen[0]];
                    System.arraycopy(apduOut, 0, Atpout, 0, apduOutLen[0]);
                    return Atpout;
                }

                return null;
            }

            // timeout is divided by 1000 before reaching readCard, so 5000 becomes 5 and anything
            // under 1000 becomes 0.
            @Override
            public byte[] clDetect(int timeout, int[] tag) throws RemoteException, InterruptedException {
                byte[] buffer = new  byte[255];
                int[] len = new int[1];
                len[0] = buffer.length;

                // Preset so that every path ending in null leaves the type unknown unless a
                // recognized card was seen first.
                tag[0] = CARDTYPE_UNKNOWN;

                int iRet = mBankCard.readCard((byte) 0x00, 0x200, timeout/1000, buffer, len, "appCard");

                if(iRet == ReadResponse_Got_Card_Magnetic_Success)
                {

                    // The detection code is in the first byte of the read buffer; the casts are
                    // needed because Java bytes are signed, so (byte)135 for DesFire compares as
                    // -121.
                    byte type = buffer[0];
                    if(type == (byte)ReadResponse_Contactless_IC_Card_detected)
                    {

                        byte[] uid = new byte[32];
                        int[] uidLen = new int[1];
                        // The type is set before the serial read, so if getCardSNFunction fails
                        // the method returns null but tag[0] still reports the detected card type.
                        tag[0] = CARDTYPE_JAVA;
                        if(mBankCard.getCardSNFunction(uid, uidLen) == 0)
                        {
                            byte[] uidOut = new byte[uidLen[0]];
                            System.arraycopy(uid, 0, uidOut, 0, uidLen[0]);

                            Log.d(TAG, String.format("UID : %s", utilsLib.ByteArrayToHexString(uid, 0, uidLen[0])));
                            return uidOut;
                        }
                    }

                    if(type == (byte)ReadResponse_DesFire_Card_detected)
                    {

                        byte[] uid = new byte[32];
                        int[] uidLen = new int[1];
                        tag[0] = CARDTYPE_DESFIRE;
                        if(mBankCard.getCardSNFunction(uid, uidLen) == 0)
                        {
                            byte[] uidOut = new byte[uidLen[0]];
                            System.arraycopy(uid, 0, uidOut, 0, uidLen[0]);

                            Log.d(TAG, String.format("UID : %s", utilsLib.ByteArrayToHexString(uid, 0, uidLen[0])));
                            return uidOut;
                        }
                    }

                    if(type == (byte)ReadResponse_M1_S50_Card_detected)
                    {

                        byte[] uid = new byte[32];
                        int[] uidLen = new int[1];
                        tag[0] = CARDTYPE_MIFARE;
                        if(mBankCard.getCardSNFunction(uid, uidLen) == 0)
                        {
                            byte[] uidOut = new byte[uidLen[0]];
                            System.arraycopy(uid, 0, uidOut, 0, uidLen[0]);

                            Log.d(TAG, String.format("UID : %s", utilsLib.ByteArrayToHexString(uid, 0, uidLen[0])));
                            return uidOut;
                        }
                    }
                }

                // Other detection codes, such as S70 or UltraLight, and any nonzero readCard
                // result end here with null.
                return null;
            }

            @Override
            public void clDisconnect() {
                
            }      

            // Always targets slot 0x200, the same value clDetect polls; a zero result with an
            // empty response is reported as null, the same as a failure.
            @Override
            public byte[] clSendApdu(byte[] data) throws RemoteException {
                byte[] apduOut = new  byte[1024];
                int[] apduOutLen = new int[1];
                if(mBankCard.sendAPDU(0x200, data, data.length, apduOut, apduOutLen) == 0)
                {
                    if(apduOutLen[0]>0) {
                        byte[] Atpout = new byte[apduOutLen[0]];
                        System.arraycopy(apduOut, 0, Atpout, 0, apduOutLen[0]);
                        return Atpout;
                    }
                }

                return null;
            }

            // Unlike the other APDU paths, the output length is preset to the 1024-byte capacity
            // before DesFire_ISO7816 is called, and both the command and the response are logged
            // in hex.
            @Override
            public byte[] desfireSendApdu(byte[] data) throws RemoteException {
                byte[] apduOut = new byte[1024];
                int[] apduOutLen = new int[1];
                apduOutLen[0]=1024;
                Log.d(DESFIRE_SEND, utilsLib.ByteArrayToHexString(data, 0, data.length));
                if (mBankCard.DesFire_ISO7816(data, apduOut, apduOutLen) == 0) {
                    if (apduOutLen[0] >0) {
                        Log.d(DESFIRE_RESP,  utilsLib.ByteArrayToHexString(apduOut, 0, apduOutLen[0]));
                        byte[] Atpout = new byte[apduOutLen[0]];
                        System.arraycopy(apduOut, 0, Atpout, 0, apduOutLen[0]);
                        return Atpout;
                    }
                }
                return null;
            }

            //MiFare	- m1Auth, m1ReadBlock, m1WriteBlock, m1ValueOps
            /**
             * authentication mifare pass / true false
             *
             * @param A_B the key type
             * @param blkno   the block number
             * @param pwd the key
             * @param snr the card SN
             * @param sw receives the status word
             * @return true / false
             * @exception RemoteException  On a failed connection with the service.
             */
            @Override
            public boolean m1Auth(byte A_B, byte blkno, byte[] pwd, byte[] snr, int[] sw) throws RemoteException {
                // sw holds 0x5001 on any failure and 0x0000 on success; pwd and snr must be
                // non-null because their lengths are passed through.
                boolean return_value = false;
                sw[0] = 0x5001;
                //auth
                if(mBankCard.m1CardKeyAuth(blkno, A_B, pwd.length, pwd, snr.length, snr) == 0){
                    sw[0] = 0x0000;
                    return_value = true;
                }
                return return_value;
            }

            /*
                read phyBlock from mifare card
                */
            @Override
            public boolean m1ReadBlock(byte phyBlock, byte[] blockData, int[] sw) throws RemoteException {
                boolean return_value = false;
                // The -1 is overwritten by 0x5005 before the library call, so callers see 0x5005
                // on every failure.
                sw[0] = -1;

                // The buffer has room for 20 bytes, but success is accepted only when exactly 17
                // come back: one leading byte that is skipped, followed by the 16-byte block
                // copied into blockData, which therefore needs at least 16 bytes.
                byte[] buffer = new byte[2 + 16 + 2];
                int[] buffer_size = new int[1];
                buffer_size[0] = 0;

                sw[0] = 0x5005;
                if(mBankCard.m1CardReadBlockData(phyBlock, buffer, buffer_size) == 0){
                    if (buffer_size[0] == (1 + 16)){
                        sw[0] = 0x0000;
                        System.arraycopy(buffer, 1, blockData, 0, 16);
                        return_value = true;
                    }else{
                        return_value = false;
                    }
                }

                return return_value;
            }

            /*
                write phyBlock from mifare card
                */
            @Override
            public boolean m1WriteBlock(byte phyBlock, byte[] blockData, int[] sw) throws RemoteException {
                boolean return_value = false;

                // 0x5006 is reported for any failure; the whole blockData array is written, with
                // its length supplied by the array itself.
                sw[0] = 0x5006;

                if(mBankCard.m1CardWriteBlockData(phyBlock, blockData.length, blockData) == 0){
                    sw[0] = 0x0000;
                    return_value = true;
                }

                return return_value;
            }

            @Override
            public boolean m1ValueOps(int ops_name, byte phyBlock, int new_value, int[] sw) throws RemoteException {

                boolean return_value = false;

                // Shares the write failure code 0x5006; ops_name 0 selects operation 0x2B and
                // every other value selects 0x2D.
                sw[0] = 0x5006;
                int type = 0;

                if (ops_name==0){
                    type = 0x2B;
                }else{
                    type = 0x2D;
                }

                // phyBlock is passed for both block arguments, and new_value is forwarded
                // unchanged.
                if(mBankCard.m1CardValueOperation(type, phyBlock, new_value, phyBlock) == 0){
                    sw[0] = 0x0000;
                    return_value = true;
                }

                return return_value;
            }


            //MagStripe 	  - magStripeRead,

            @Override
            public boolean magStripeRead(int timeout, String[] iso1, String[] iso2, String[] iso3) throws InterruptedException, RemoteException {

                // The iso arrays are written only when both readCard and parseMagnetic return
                // zero; on failure they keep whatever the caller put in them.
                boolean return_value = false;

                int iRet;

                byte[] strCardNumberR = new byte[1024];
                int[] iStrCardNumberRLen = new int[1];
                iStrCardNumberRLen[0] = strCardNumberR.length;

                // Mode 0x400 is used with the same timeout/1000 scaling as clDetect, so 30000
                // becomes 30.
                iRet = mBankCard.readCard((byte) 0x00, 0x400, timeout/1000, strCardNumberR, iStrCardNumberRLen, "appCard");

                if (iRet == 0) {


                    byte[] szTrack1 = new byte[128];
                    byte[] szTrack2 = new byte[64];
                    byte[] szTrack3 = new byte[128];

                    int[] nSzTrack1Len =  new int[1];
                    int[] nSzTrack2Len =  new int [1];
                    int[] nSzTrack3Len = new int [1];

                    if (mBankCard.parseMagnetic(strCardNumberR, iStrCardNumberRLen[0], szTrack1, nSzTrack1Len, szTrack2, nSzTrack2Len, szTrack3, nSzTrack3Len) == 0) {
                        // Each track is trimmed to its reported length and decoded with the
                        // platform default charset; a track reported as length 0 becomes an empty
                        // string, never null.
                        if (nSzTrack1Len[0]>0){
                            byte[] iso1_byte = Arrays.copyOf(szTrack1, nSzTrack1Len[0]);
                            iso1[0]=new String(iso1_byte);
                        }else{
                            iso1[0]="";
                        }

                        if (nSzTrack2Len[0]>0){
                            byte[] iso2_byte = Arrays.copyOf(szTrack2, nSzTrack2Len[0]);
                            iso2[0]=new String(iso2_byte);
                        }else{
                            iso2[0]="";
                        }

                        if (nSzTrack3Len[0]>0){
                            byte[] iso3_byte = Arrays.copyOf(szTrack3, nSzTrack3Len[0]);
                            iso3[0]=new String(iso3_byte);
                        }else{
                            iso3[0]="";
                        }

                        return_value = true;
                    }
                }

                return return_value;
            }


            @Override
            public void Led(byte Color, boolean onOff) throws RemoteException{


            }

            // The context used here is the constructor parameter captured by the anonymous class,
            // not the one given to initializeDriver.
            @Override
            public void Beep() throws RemoteException {
                soundPoolUtils.soundPlay(context);
            }
            // Reports a SAM as present for every id without querying the reader.
            @Override
            public boolean samExists(int id) throws RemoteException, InterruptedException
            {
                return true;
            }

            // Releases only the sound resources; mBankCard and mCore are not touched here.
            @Override
            public void close() {
                soundPoolUtils.close();
            }



            @Override
            public void isodepClear() throws IOException {

            }


            // Returns null for every tag and does nothing with it.
            @Override
            public byte[] isodepSet(Tag tag) throws IOException {
                return null;
            }





            // All the storage methods report no storage, so callers get false whatever block or
            // buffers they pass.
            @Override
            public boolean storageExists() {
                return false;
            }

            @Override
            public boolean storageReadInfo(int[] block, int[] size, int[] page) {
                return false;
            }

            @Override
            public boolean storageReadBlockInfo(int block, int[] size, int[] page) {
                return false;
            }

            @Override
            public boolean storageReadBlock(int block, byte[] data) {
                return false;
            }

            @Override
            public boolean storageWriteBlock(int block, byte[] data) {
                return false;
            }

            @Override
            public boolean storageEraseBlock(int block) {
                return false;
            }

    //EXTENDED FUNCTIONALITY

            public String extendedBCAgetConfig()
            {
                // The extended operations return fixed values: null, an empty array or false,
                // whatever the arguments.
                return null;
            }

            public byte[] extendedBCAisMyCard() {
                return null;
            }

            public byte[] extendedBCAcardInfo(String protocol) {
                return new byte[0];
            }

            public byte[] extendedBCAbalance() {
                return new byte[0];
            }

            public boolean extendedBCAlibVer(String[] aid )
            {
                return false;
            }

            public boolean extendedBCAsetConfig(String aid, String config)
            {
                return false;
            }

            public byte[] extendedBCAtopup_1(String date_time, String cmnd_param, String cmnd_req, String req_check, int amount) {
                return new byte[0];
            }

            public byte[] extendedBCAtopup_2(String req_check) {
                return new byte[0];
            }

            public boolean extendedBCAsession_1(String date_time, String product_code, String[] a_param, int[] amount)
            {
                return false;
            }

            public boolean extendedBCAsession_2( String cmnd_resp, int[] sw)
            {
                return false;
            }

            public boolean extendedBCAlastreport(String[] card_report, int[] sw)
            {
                return false;
            }

            public boolean extendedBCAreversal(String card_report, String[] aid_reversal, int[] amount) { return false; }

            public byte[] extendedIterate(byte[] data)
            {
                return new byte[0];
            }

        });

        // Runs after bindHAL, so the card, core and sound objects are built before the constructor
        // returns and before any caller can reach the HAL methods.
        HAL.initializeDriver(context);
    }
}
