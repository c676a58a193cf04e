package com.ixritec.emvprocess;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.ixritec.emvprocess.bean.CVMItem;
import com.ixritec.emvprocess.bean.OffPINSetting;
import com.ixritec.emvprocess.bean.OfflinePINParam;
import com.ixritec.emvprocess.tlv.TlvUtil;
import com.ixritec.emvprocess.utils.ByteUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import jalrarix.sdk4.libbasebinder.HEX;

public class TransProcess {

    /**
     * Used only through reflection in setPropForControlPowerKey. Any failure there, including
     * these being null, is caught and printed.
     */
    static Object JalraRixManager;
    static Class JalraRixManagerClass;

    private String tag5F2A_str = "";



    /**
     * Writes 9F34 for the CVM the caller performed; the first 8E rule whose type matches
     * CVMMethodCodes supplies the method and condition bytes. Codes map as 3 to type 00, 4/6 to
     * 01/03, 5 to 02, 7/8 to 04/05, 10 to 1E, 11 to 1F and 12 to 0x20. The result byte is 0x02 on
     * success and 0x01 on failure. Codes 10, 11, 3 and 12 ignore isSuccess and always give 0x00,
     * 0x02, 0x01 and 0x01.
     */
    private void SetCvmTag9F34(int CVMMethodCodes, boolean isSuccess) {
        int[] iLen = new int[1];
        byte[] tag8E_8ELen = new byte[50];
        byte[] tag9F34_t = new byte[3];
        byte ucCVMType = 0;
        try {
            // On RemoteException iLen stays 0, so no rule is scanned, but 9F34 is still written.
            SDKInstance.mEmvCore.getTLV(0x8E,tag8E_8ELen, iLen);//8E 以及8E的长度
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.d("SetCvmTag9F34","8E:" + ByteUtil.bytes2HexString(tag8E_8ELen));
        Log.d("SetCvmTag9F34","TAG8ELEN:" + iLen[0]);

        Log.d("SetCvmTag9F34","CVMMethodCodes: " + CVMMethodCodes);
        Log.d("SetCvmTag9F34","isSuccess: " + isSuccess);

        int iCvmEnd = Math.min(iLen[0], tag8E_8ELen.length);
        // Rules start after the 4-byte X and 4-byte Y amounts. The bound stops at the last
        // complete 2-byte pair and never passes the 50-byte buffer, even when 8E reports a longer
        // length.
        for (int iIndex = 8; iIndex + 2 <= iCvmEnd; ) {
            ucCVMType = tag8E_8ELen[iIndex++];
            tag9F34_t[0] = ucCVMType;
            tag9F34_t[1] = tag8E_8ELen[iIndex++];
            Log.d("SetCvmTag9F34","ucCVMType: " + ucCVMType);
            if (((ucCVMType == 0x01) || (ucCVMType == 0x03)) &&
                    ((CVMMethodCodes == 4) || (CVMMethodCodes == 6))) {
                if (isSuccess) {
                    tag9F34_t[2] = 0x02;
                } else {
                    tag9F34_t[2] = 0x01;
                }
                break;
            } else if (
                    ucCVMType == 0x02 &&
                            5 ==
                                    CVMMethodCodes) {
                if (isSuccess) {
                    tag9F34_t[2] = 0x02;
                } else {
                    tag9F34_t[2] = 0x01;
                }
                break;
            } else if (
                    ((ucCVMType == 0x05) || (ucCVMType == 0x04)) &&
                            (8 == CVMMethodCodes ||
                            7 ==
                                    CVMMethodCodes)) {
                if (isSuccess) {
                    tag9F34_t[2] = 0x02;
                } else {
                    tag9F34_t[2] = 0x01;
                }
                break;
            } else if (
                    ((ucCVMType == 0x1E)) &&
                            10 == CVMMethodCodes) {
                tag9F34_t[2] = 0x00;
                break;
            } else if (
                    ((ucCVMType == 0x1F)) &&
                            11 == CVMMethodCodes) {
                tag9F34_t[2] = 0x02;
                break;
            } else if (
                    ((ucCVMType == 0x00)) &&
                            3 == CVMMethodCodes) {
                tag9F34_t[2] = 0x01;
                break;
            }else if (
                    ((ucCVMType == 0x20)) &&
                            12 == CVMMethodCodes) {
                tag9F34_t[2] = 0x01;
                break;
            }
            else {
                // Each non-matching rule resets the result to 40 3F 00, so when nothing matches,
                // 9F34 ends as 40 3F 00. With fewer than 10 bytes of 8E the loop never runs and
                // all three bytes stay zero.
                tag9F34_t[0] = 0x40;
                tag9F34_t[1] = 0x3F;
                tag9F34_t[2] = 0x00;
            }
        }
        try {
            SDKInstance.mEmvCore.setTLV(0x9F34,tag9F34_t);//写9F34
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.d("SetCvmTag9F34","9F34:" + ByteUtil.bytes2HexString(tag9F34_t));
    }


    /**
     * Builds the list of 8E rules whose condition holds and whose CVM the terminal supports, in
     * card order, for the caller to perform. Returns null when AIP lacks cardholder verification,
     * or when 8E is empty, header-only, odd in length or shorter than 10 bytes. In those cases
     * TVR, 9F34 and TSI are not written back.
     */
    private ArrayList<CVMItem> ContactEmvVerify(byte[] TlvPackage) throws RemoteException {
        byte[] byAmount = new byte[6];
        int[] iAmountLen = new int[1];
        byte[] byAIP = new byte[2];
        int[] iAIPLen = new int[1];
        byte[] byTSI = new byte[2];
        int[] iTSILen = new int[1];

        byte[] TermCapab = new byte[3]; // 9F33
        byte[] tag5F2A = new byte[2]; // 5F2A
        byte[] tag95_TVR = new byte[5]; // 95
        int[] doubtfulLen = new int[1];
        int iIndex = 0; // Index
        int[] iCvmTagLen = new int[1]; // 8E length
        byte ucCVMType = 0;
        byte ucISSCondition = 0;
        byte ucTerminalType = 0; // Terminal Type
        byte[] tag9F35 = new byte[1]; // Terminal Type
        byte[] tag8E_8ELen = new byte[50]; // 8E
        byte[] tag9F42 = new byte[2]; // Application Currency Code

        ArrayList<CVMItem> cvmItemArrayList = new ArrayList<CVMItem>();
        byte[] Tag9F47Buf = new byte[3];
        int[] Tag9F47BufLen = new int[1];
        String df70TLVStrData = "";
        int Tag9F47Data = 0;



        try {
            Map<String, String> map = TlvUtil.unPack(TlvPackage);
            if (!TextUtils.isEmpty(map.get("DF70"))){
                df70TLVStrData = map.get("DF70");
            }
            Log.d("EmvVerify", "ContactEmvVerify df70TLV :" + df70TLVStrData);
        } catch (IOException e) {
            e.printStackTrace();
        }


        int[] len = new int[1];
        byte[] tag9F34_buff = new byte[3];
        tag9F34_buff[0] = 0x3F;
        tag9F34_buff[1] = (byte) 0x00;
        tag9F34_buff[2] = 0x00;



        SDKInstance.mEmvCore.getTLV(0x82,byAIP, iAIPLen);//82

        Log.d("EmvVerify","ContactEmvVerify:0x82 getTLV ");
        Log.d("EmvVerify","82AIP:" + ByteUtil.bytes2HexString(byAIP));

        // AIP byte 1 bit 0x10 means the card supports cardholder verification; without it no CVM
        // list is processed.
        if ((byAIP[0] & 0x10) == 0) {
            Log.e("EmvVerify","TAG82_I_AIP not contain AIP0_BIT5_CARDHOLDERVERIFY\n");
            return null;
        } else {
            Log.d("EmvVerify","EmvVerify is processing");

            SDKInstance.mEmvCore.getTLV(0x9F02,byAmount, iAmountLen);//9F02
            // 9F02 is BCD, so its hex string reads as the decimal amount in minor units. For
            // example, 00 00 00 01 23 45 gives "000000012345" and then 12345. A nibble above 9
            // makes parseLong throw NumberFormatException out of this method.
            long transCurrCode_Amout= Long.parseLong(ByteUtil.bytes2HexString(byAmount));
            Log.d("EmvVerify","Amount 9F02:" + ByteUtil.bytes2HexString(byAmount));
            Log.d("EmvVerify","Amount 9F02:" + transCurrCode_Amout);

            //获取9F35
            SDKInstance.mEmvCore.getTLV(0x9F35,tag9F35,len);
            Log.d("EmvVerify","9F35:" + ByteUtil.bytes2HexString(tag9F35));

            //获取9B
            SDKInstance.mEmvCore.getTLV(0x9B,byTSI, iTSILen);
            Log.d("EmvVerify","9B:" + ByteUtil.bytes2HexString(byTSI));

            //获取9F33
            SDKInstance.mEmvCore.getTLV(0x9F33,TermCapab, doubtfulLen);
            Log.d("EmvVerify","9F33:" + ByteUtil.bytes2HexString(TermCapab));

            //获取8E和Lenth
            SDKInstance.mEmvCore.getTLV(0x8E,tag8E_8ELen, iCvmTagLen);//8E 以及8E的长度
            Log.d("EmvVerify","8E:" + ByteUtil.bytes2HexString(tag8E_8ELen));

            SDKInstance.mEmvCore.getTLV(0x9F42,tag9F42, doubtfulLen);//9f42
            Log.d("EmvVerify","9F42:" + ByteUtil.bytes2HexString(tag9F42));

            //获取5F2A
            SDKInstance.mEmvCore.getTLV(0x5F2A,tag5F2A, iTSILen);//5F2A
            Log.d("EmvVerify","TransCurrCode 5F2A:" + ByteUtil.bytes2HexString(tag5F2A));

            //获取95
            SDKInstance.mEmvCore.getTLV(0x95,tag95_TVR, doubtfulLen);//95
            Log.d("EmvVerify","95:" + ByteUtil.bytes2HexString(tag95_TVR));


            // TVR byte 1 bit 0x20 is ICC data missing.
            if (iCvmTagLen[0] == 0) {
                tag95_TVR[0] |= 0x20;
                Log.e("EmvVerify","TAG8E_I_CVM DataLen = 0");
                return null;
            } else if (iCvmTagLen[0] == 8) {
                tag95_TVR[0] |= 0x20;
                Log.e("EmvVerify","TAG8E_I_CVM DataLen = 8");
                return null;
            } else if ((iCvmTagLen[0] % 2) != 0) {
                Log.e("EmvVerify","TAG8E_I_CVM DataLen is Odd, Error");
                return null;
            } else {
                // TSI byte 1 bit 0x40 marks cardholder verification as performed. It is set once
                // 8E passes the length checks.
                byTSI[0] = (byte) (byTSI[0] | 0x40);

                if (iCvmTagLen[0] < 10) {
                    // TVR byte 3 bit 0x80 means cardholder verification was not successful.
                    tag95_TVR[2] = (byte) (tag95_TVR[2] |
                            0x80);
                    Log.e("EmvVerify","TAG8E_I_CVM DataLen < 10, Error");
                    return null;
                } else {
                    Log.d("EmvVerify","TAG8E:" + ByteUtil.bytes2HexString(tag8E_8ELen));
                    String tmpStr = ByteUtil.bytes2HexString(tag8E_8ELen);
                    // Hex string offsets are doubled. Characters 0 to 7 are amount X, 8 to 15 are
                    // amount Y, and the rest are the rule pairs.
                    String CvmList = tmpStr.substring(16);
                    String CVM_X = tmpStr.substring(0, 8);
                    String CVM_Y = tmpStr.substring(8, 16);
                    Log.d("EmvVerify","CVM_X Long = " + CVM_X);
                    Log.d("EmvVerify","CVM_Y Long = " + CVM_Y);
                    long long_CVM_X = ByteUtil.bytes2Int(HEX.hexToBytes(CVM_X));
                    long long_CVM_Y = ByteUtil.bytes2Int(HEX.hexToBytes(CVM_Y));
                    Log.d("EmvVerify","CvmList String = " + CvmList);
                    Log.d("EmvVerify","CVM_X Long = " + long_CVM_X);
                    Log.d("EmvVerify","CVM_Y Long = " + long_CVM_Y);


                    // a CVM that is skipped continues with the next 2-byte entry
                    int iCvmEnd = Math.min(iCvmTagLen[0], tag8E_8ELen.length);
                    for (iIndex = 8; iIndex + 2 <= iCvmEnd; iIndex += 2) {

                        CVMItem cvmItem = new CVMItem();
                        OfflinePINParam offlinePINParam = new OfflinePINParam();
                        OffPINSetting offPINSetting = new OffPINSetting();
                        byte ucIsCurrRight = 0;
                        ucISSCondition = tag8E_8ELen[iIndex + 1]; /* get ISS Condition */
                        // The 0x3F mask drops bit 0x40. In EMV that bit says whether the next rule
                        // applies if this CVM fails, so it is read from the raw byte further down.
                        ucCVMType = (byte) (tag8E_8ELen[iIndex] & (byte) 0x3F);
                        Log.d("EmvVerify","iIndex :" + iIndex);
                        Log.d("EmvVerify","ucCVMType: " + ucCVMType);
                        Log.d("EmvVerify","ucISSCondition = " + ucISSCondition);
                        // ucISSCondition is a signed byte, so condition codes 0x80 and above are
                        // negative. They enter this branch, reach the default case and leave the
                        // rule not applicable.
                        if (ucISSCondition < 6) {
                            switch (ucISSCondition) {
                                case 0: // ALL(Unconditionally)
                                    ucIsCurrRight = 1;
                                    break;
                                case 1: // Terminal Type 4-6
                                    ucTerminalType = (byte) (tag9F35[0] & (byte) 0x0F);
                                    Log.d("EmvVerify","ucTerminalType = " + ucTerminalType);
                                    if (ucTerminalType >= 4 && ucTerminalType <= 6) {
                                        ucIsCurrRight = 1;
                                    }
                                    break;
                                case 2:
                                    ucIsCurrRight = 0;
                                    break;
                                case 3:
                                    // Any nonzero value makes the rule applicable. Bit 0x80 also
                                    // keeps the unsupported-PIN branches below from setting TVR
                                    // byte 3 bit 0x10.
                                    ucIsCurrRight = (byte) 0x81; //0x81
                                    break;
                                case 4: // Terminal Type
                                    ucTerminalType = (byte) (tag9F35[0] & (byte) 0x0F);
                                    Log.d("EmvVerify","ucTerminalType = " + ucTerminalType);
                                    if (ucTerminalType < 4) {
                                        ucIsCurrRight = 1;
                                    }
                                    break;
                                case 5:
                                    ucIsCurrRight = 0;
                                    break;
                                default:
                                    Log.d("EmvVerify","ucISSCondition = " + ucISSCondition);
                                    break;
                            }
                        } else {
                                  /* for ISS condition 6-9, check amount */
                            if (!Arrays.equals(tag9F42, tag5F2A))
                                ucIsCurrRight = 0;
                            else {
                                switch (ucISSCondition) {
                                    case 6:
                                        // Comparisons are strict and need a positive amount. An
                                        // amount equal to X or Y, or a zero amount, never
                                        // satisfies conditions 6 to 9.
                                        if ((transCurrCode_Amout < long_CVM_X)&&(transCurrCode_Amout>0))
                                            ucIsCurrRight = 1;
                                        break;
                                    case 7:
                                        if ((transCurrCode_Amout > long_CVM_X)&&(transCurrCode_Amout>0))
                                            ucIsCurrRight = 1;
                                        break;
                                    case 8:
                                        if ((transCurrCode_Amout < long_CVM_Y)&&(transCurrCode_Amout>0))
                                            ucIsCurrRight = 1;
                                        break;
                                    case 9:
                                        if ((transCurrCode_Amout > long_CVM_Y)&&(transCurrCode_Amout>0))
                                            ucIsCurrRight = 1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // A rule whose condition does not hold is skipped without adding an item,
                        // and 9F34 becomes 3F 00 01.
                        if (ucIsCurrRight == 0) {
                            tag9F34_buff[0] = 0x3F;
                            tag9F34_buff[1] = 0x00;
                            tag9F34_buff[2] = 0x01;
                        } else {
                            // 9F34 takes the rule's method and condition bytes with result 0x01.
                            // The cases below either override the result or revert to 3F 00 when
                            // the terminal lacks support.
                            tag9F34_buff[0] = (byte) (tag8E_8ELen[iIndex]);
                            tag9F34_buff[1] = (byte) (tag8E_8ELen[iIndex + 1]);
                            tag9F34_buff[2] = 0x01; // cvm successful
                            byte[] tag9F34_tag = Arrays.copyOf(tag9F34_buff, 3);
                            /* check CVM type */
                            switch (ucCVMType) {
                                case 0x00:
                                    Log.d("EmvVerify","[ucCVMType == 0x00] FAIL");
                                    cvmItem.setCVMMethod(3);
                                    break;
                                case 0x01:
                                case 0x03:
                                    Log.d("EmvVerify","OffLinePlainPIN Verify ");
                                    // Type 01 needs plaintext offline PIN (9F33 byte 2 bit 0x80);
                                    // type 03 also needs signature (bit 0x20).
                                    if (((ucCVMType == 0x01) &&
                                            ((TermCapab[1] & 0x80) == 0)) ||
                                            ((ucCVMType == 0x03) &&
                                                    ((TermCapab[1] & 0xA0) !=
                                                            0xA0))) {
                                        Log.d("EmvVerify","TermCapab not contain TERMCAPAB1_BIT8_PLAINTEXTPIN");
                                        tag9F34_buff[0] = 0x3F;
                                        tag9F34_buff[1] = 0x00;
                                        // TVR byte 3 bit 0x10 is set only when the terminal
                                        // supports neither plaintext nor enciphered offline PIN
                                        // and the condition was not code 3.
                                        if (((TermCapab[1] & 0x90) == 0) &&
                                                ((ucIsCurrRight & 0x80) == 0)) {
                                            tag95_TVR[2] |= 0x10;
                                        }
                                        Log.d("EmvVerify","Go to next cvm");
                                        continue;
                                    }
                                    offlinePINParam.setPlainORcipher(1);
                                    cvmItem.setOfflinePINPram(offlinePINParam);
                                    cvmItem.setCVMMethod(4);
                                    if (ucCVMType == 0x03) {
                                        cvmItem.setCVMMethod(6);
                                    }
                                    break;
                                case 0x04:
                                case 0x05:
                                    Log.d("EmvVerify","OffLineEncryptPIN INPUT");
                                    // Type 04 needs enciphered offline PIN (bit 0x10); type 05
                                    // also needs signature (bit 0x20).
                                    if (((ucCVMType == 0x04) &&
                                            ((TermCapab[1] & 0x10) == 0)) ||
                                            ((ucCVMType == 0x05) &&
                                                    ((TermCapab[1] & 0x30) !=
                                                            0x30))) {
                                        Log.d("EmvVerify","TermCapab not contain TERMCAPAB1_BIT5_ENCIPHEREDOFFLINEPIN");
                                        tag9F34_buff[0] = 0x3F;
                                        tag9F34_buff[1] = 0x00;
                                        if (((TermCapab[1] & 0x90) == 0) &&
                                                ((ucIsCurrRight & 0x80) == 0)) {
                                            tag95_TVR[2] |= 0x10;
                                        }
                                        Log.d("EmvVerify","Go to next cvm");
                                        continue;
                                    }


                                    SDKInstance.mEmvCore.getTLV(0x9F47,Tag9F47Buf, Tag9F47BufLen);
                                    // Trims to the reported length so bytes2Int sees only the
                                    // exponent bytes. The buffer keeps that size for any later
                                    // enciphered PIN rule.
                                    Tag9F47Buf = Arrays.copyOf(Tag9F47Buf, Tag9F47BufLen[0]);
                                    Log.d("EmvVerify","9F47:" +  ByteUtil.bytes2HexString(Tag9F47Buf));
                                    Tag9F47Data = ByteUtil.bytes2Int(Tag9F47Buf);
                                    Log.d("EmvVerify","Tag9F47 Exponent :" + Tag9F47Data);

                                    offPINSetting.setExponent(Tag9F47Data);

                                    // The modulus comes from DF70 in TlvPackage. It is empty when
                                    // DF70 is absent or the package fails to unpack.
                                    offPINSetting.setPublicKeyModule(HEX.hexToBytes(df70TLVStrData));
                                    byte[] RetryCounter = new byte[3];
                                    int[] RetryCounterLen = new int[1];
                                    SDKInstance.mCore.getOfflinePINTryCounter(0, RetryCounter, RetryCounterLen);
                                    Log.d("EmvVerify","RetryCount :" + RetryCounter[2]);


                                    // A remaining try count of zero sets TVR byte 3 bit 0x20 (PIN
                                    // try limit exceeded) and skips the rule.
                                    if(RetryCounter[2] == 0){
                                        tag95_TVR[2] = (byte) (tag95_TVR[2] |
                                                0x20);
                                        continue;
                                    }
                                    offlinePINParam.setRetryCount(RetryCounter[2]);
                                    offlinePINParam.setPlainORcipher(0);
                                    offlinePINParam.setOffPINSetting(offPINSetting);
                                    cvmItem.setOfflinePINPram(offlinePINParam);

                                    cvmItem.setCVMMethod(7);
                                    if (ucCVMType == 0x05)
                                        cvmItem.setCVMMethod(8);
                                    break;
                                case 0x02:
                                    Log.d("EmvVerify","OnlinePIN INPUT");
                                    // 9F33 byte 2 bit 0x40 is enciphered PIN for online
                                    // verification.
                                    if ((TermCapab[1] & 0x40) == 0) {
                                        Log.d("EmvVerify","TermCapab not contain TERMCAPAB1_BIT7_ENCIPHEREDONLINEPIN");
                                        tag9F34_buff[0] = 0x3F;
                                        tag9F34_buff[1] = 0x00;

                                        if ((ucIsCurrRight & 0x80) == 0) {
                                            tag95_TVR[2] |= 0x10;
                                        }
                                        Log.d("EmvVerify","Go to next cvm");

                                        continue;
                                    }
                                    cvmItem.setCVMMethod(5);
                                    break;
                                case 0x1E:
                                    Log.d("EmvVerify","SIGNATURE on Paper");
                                    // Without signature support (bit 0x20) the rule is skipped.
                                    // When signature is supported, the result byte becomes 0x00
                                    // (unknown).
                                    if ((TermCapab[1] & 0x20) == 0) {
                                        if ((tag9F34_tag[0] != 0) && (tag9F34_tag[0] != (byte) 0x3F)) {
                                            System.arraycopy(tag9F34_buff, 0, tag9F34_tag, 0, 3);
                                        } else {
                                            tag9F34_buff[0] = (byte) 0x3F;
                                            tag9F34_buff[1] = (byte) 0x00;
                                        }
                                        Log.d("EmvVerify","Go to next cvm");
                                        continue;
                                    }
                                    tag9F34_buff[2] = (byte) 0x00; // cvm unknown;
                                    cvmItem.setCVMMethod(10);
                                    break;
                                case 0x20:
                                    Log.d("EmvVerify","cEmvLib_VerifyCert()");
                                    cvmItem.setCVMMethod(12);
                                    break;
                                case 0x1F:
                                    Log.d("EmvVerify"," NOCVM");
                                    // No CVM is accepted only with 9F33 byte 2 bit 0x08, and then
                                    // it counts as successful.
                                    if ((TermCapab[1] & 0x08) == 0) {
                                        tag9F34_buff[0] = (byte) 0x3F;
                                        tag9F34_buff[1] = (byte) 0x00;
                                        continue;
                                    }
                                    tag9F34_buff[2] = (byte) 0x02; // cvm successful
                                    cvmItem.setCVMMethod(11);
                                    break;
                                default:
                                    // Unrecognised CVM types set TVR byte 3 bit 0x40 and are still
                                    // added to the list with no method set.
                                    tag95_TVR[2] |= 0x40;
                                    tag9F34_buff[0] = (byte) 0x3F;
                                    tag9F34_buff[1] = (byte) 0x00;
                                    break;
                            } /* switch */
                            // Bit 0x40 clear becomes 1 and set becomes 2. This lets the caller
                            // tell whether a failure of this CVM ends verification or moves on to
                            // the next item.
                            if ((tag8E_8ELen[iIndex] & 0x40) == 0) {
                                cvmItem.setIsNextProcessing(1);
                            } else {
                                cvmItem.setIsNextProcessing(2);
                            }
                            Log.d("EmvVerify","Go to next cvm");
                            cvmItemArrayList.add(cvmItem);
                        }
                    }
                    Log.d("EmvVerify","TAG95_TVR:" + ByteUtil.bytes2HexString(tag95_TVR));
                    Log.d("EmvVerify","TAG9F34:" + ByteUtil.bytes2HexString(tag9F34_buff));
                    Log.d("EmvVerify","TAG9B_TSI" + ByteUtil.bytes2HexString(byTSI));
                    // Written only after the whole list is scanned, so 9F34 reflects the last rule
                    // examined.
                    SDKInstance.mEmvCore.setTLV(0x95,tag95_TVR);
                    SDKInstance.mEmvCore.setTLV(0x9F34,tag9F34_buff);
                    SDKInstance.mEmvCore.setTLV(0x9B,byTSI);

                }
            }
        }
        return cvmItemArrayList;
    }

    /**
     * reflect setPropForControlPowerKey
     */
    public void setPropForControlPowerKey(boolean suspend) {
        Logger.log("TransProcess", "setPropForControlPowerKey ?/ " + suspend);
        try {
            Method setProp = JalraRixManagerClass.getMethod("setPropForControlPowerKey", new Class[]{boolean.class});
            setProp.invoke(JalraRixManager, suspend);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * close system dialogs
     */
    public void closeDialogs(Context context) {
        Logger.log("TransProcess", "closeDialogs ?/ ");
        // Standard Android broadcast asking open system dialogs and the notification shade to
        // close.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * read 5F2A into tag5F2A_str
     */
    private void getAppData() {
        // The buffer is oversized and trimmed to the returned length. On RemoteException
        // tag5F2A_str keeps its previous value, initially empty.
        byte[] tag5F2A = new byte[100]; // 5F2A
        int[] lens = new int[1]; // length
        try {
            SDKInstance.mEmvCore.getTLV(0x5F2A,tag5F2A, lens);
            byte[] temp = Arrays.copyOf(tag5F2A, lens[0]);
            tag5F2A_str = ByteUtil.bytes2HexString(temp);
            Log.d("TransProcess", "getAppData| tag5F2A =" + tag5F2A_str);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
