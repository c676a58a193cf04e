package com.ixritec.emvprocess;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import com.ixritec.emvprocess.bean.OnlineResult;
import com.ixritec.emvprocess.bean.PINSetting;
import com.ixritec.emvprocess.bean.PinPadConfig;
import com.ixritec.emvprocess.bean.TerminalSetting;
import com.ixritec.emvprocess.bean.TransInfoBean;
import com.ixritec.emvprocess.common.CommonException;
import com.ixritec.emvprocess.interfaces.ProcessInterface;
import com.ixritec.emvprocess.tlv.TlvUtil;
import com.ixritec.emvprocess.utils.ByteUtil;
import com.ixritec.emvprocess.utils.ReturnCodeUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import sdk4.jalrarix.libemvbinder.EmvParam;

import jalrarix.sdk4.emv.ICallbackListener;
import jalrarix.sdk4.libbasebinder.HEX;

/**
 * Per-transaction state lives in fields (transStatus, kernalPath, contactlessCallBack), so one
 * instance should run one transaction at a time; a second call overwrites the state the first
 * call's callback reads.
 */
public class TransProcess {
    private int transStatus = -1;
    private int kernalPath = -1;
    private ICallbackListener contactlessCallBack;

    /**
     * Runs a contactless transaction through the EMV kernel selected for the card.
     *
     * @param context            activity used for the PIN pad and the network state
     * @param transInfoBean      transaction data
     * @param processInterface   callbacks to the application
     * @return 0 on success, otherwise an error code
     */
    public int contactTransLess(final Activity context, final TransInfoBean transInfoBean, final ProcessInterface processInterface) {
        Logger.log("TransProcess", "contactTransLess start  ");
        // Returns before the callback is built or the kernel is touched.
        if (null == context || null == transInfoBean || null == processInterface) {
            return 67239952;
        }

        // A new listener is created per call and passed to every kernel call of this transaction.
        contactlessCallBack = new ICallbackListener.Stub() {
            @Override
            public int emvCoreCallback(int command, byte[] inData, byte[] outData, int[] outLength) throws RemoteException {
                int callbackResult = 0;
                // A one-element array, so the inner PIN callback can write the result and this
                // outer callback can read it after startPINInput returns.
                int[] pinResult = {0};
                Logger.log("TransProcess", "contactTransLess start command " + command);
                Logger.log("TransProcess", "contactTransLess start command:0x" + ByteUtil.intToHexString(command));
                Logger.log("TransProcess", "contactTransLess inData = " + ByteUtil.bytes2HexString(inData));
                switch (command) {
                    // online PIN input
                    case 0x0b0e:
                        // The application's PIN setting wins; the bean's is used only when the
                        // application returns null. The same precedence applies before cardAuth.
                        PINSetting pinSetting = processInterface.ConfigTransTPK();
                        if(null==pinSetting && transInfoBean.getPinSetting() != null){
                            pinSetting = transInfoBean.getPinSetting();
                        }
                        Acquirer.getInstance().startPINInput(pinSetting, new jalrarix.sdk4.base.ICallbackListener.Stub() {
                            @Override
                            public int emvCoreCallback(int command, byte[] inData, byte[] outData, int[] outLength) throws RemoteException {

                                // inData[0] selects the PIN pad stage: 1 prepares the pad and
                                // returns key coordinates, 2 reports a key press, 3 ends entry
                                // with the result. Since it is one value, at most one branch runs.
                                if ((inData[0]) == 1) {
                                    processInterface.displayPINPAD();
                                    PinPadConfig pinpadButton = processInterface.getPINPADButton();
                                    Logger.log("PIN_CMD_PREPARE inData:" + HEX.bytesToHex(inData));

                                    byte enablescan = inData[1];
                                    byte minlen = inData[2];
                                    byte maxlen = inData[3];
                                    // Bytes 4 to 13 hold the card number text. copyOfRange pads
                                    // with zeros if inData ends before byte 14, and new String
                                    // uses the platform default charset.
                                    byte[] cardNo = (Arrays.copyOfRange(inData, 4, 14));
                                    String cardno = new String(cardNo);
                                    processInterface.refreshPINPADLayout(enablescan, minlen, maxlen, cardno);
                                    byte pinPadResult[] = getCoordinateFromButton(context, pinpadButton);
                                    System.arraycopy(pinPadResult, 0, outData, 0, pinPadResult.length);
                                    outLength[0] = pinPadResult.length;
                                }
                                if ((inData[0]) == 2) {
                                    byte key = (inData[1]);
                                    processInterface.updatePINPAD(key);
                                    outData[0] = (byte) 0;
                                    outLength[0] = 1;
                                }
                                if ((inData[0]) == 3) {
                                    byte kmc = inData[1];
                                    byte ucPinLength = 0;
                                    byte pinLen = 0;
                                    byte[] PinBlock = null;
                                    if (kmc == 0) {
                                        ucPinLength = (inData[2]);
                                        if (ucPinLength != 0) {
                                            pinLen = (inData[3]);//PIN BLOCK length
                                            // The length byte is signed, so the block must be 0 to
                                            // 127 bytes; if inData is shorter than 4 + pinLen,
                                            // copyOfRange pads the block with zeros.
                                            PinBlock = (Arrays.copyOfRange(inData, 4, 4 + pinLen));
                                        }
                                    }
                                    processInterface.dismissPINPAD();

                                    processInterface.pinPadResult(kmc, ucPinLength, pinLen, PinBlock);

                                    // kmc is a signed byte, so storing it in the int array
                                    // sign-extends it, e.g. 0xF2 becomes -14; the outer callback
                                    // compares against those negative values. Any other kmc,
                                    // including 0, leaves pinResult at 0.
                                    if (kmc == (byte) 0xF2 || kmc == (byte) 0xFC || kmc == ((byte) 0xF6) || kmc == (byte) 0xF9 || kmc == (byte) 0xFB) {
                                        pinResult[0] = kmc;
                                    }

                                    outData[0] = (byte) 0;
                                    outLength[0] = 1;
                                }
                                Logger.log("PIN_stop pinResult:" + pinResult[0]);
                                return pinResult[0];
                            }
                        });

                        break;
                    // candidate application list
                    case 0x0b01: {
                        String[] multiAID = getAidCandidateList(inData);
                        // The index from processMutilAID is sent back as one byte, so only its low
                        // 8 bits reach the kernel.
                        outData[0] = (byte) processInterface.processMutilAID(multiAID);
                        outLength[0] = 1;
                        break;
                    }
                    // PIN pad events
                    case 0x0b02: {
                        // Same stages as the online PIN handler, but the kmc is never returned
                        // here, so this command always yields 0 to the kernel.
                        if ((inData[0]) == 1) {
                            processInterface.displayPINPAD();
                            PinPadConfig pinpadButton = processInterface.getPINPADButton();
                            Logger.log("PIN_CMD_PREPARE inData:" + HEX.bytesToHex(inData));

                            byte enablescan = inData[1];
                            byte minlen = inData[2];
                            byte maxlen = inData[3];
                            byte[] cardNo = (Arrays.copyOfRange(inData, 4, 14));
                            String cardno = new String(cardNo);
                            processInterface.refreshPINPADLayout(enablescan, minlen, maxlen, cardno);
                            byte pinPadResult[] = getCoordinateFromButton(context, pinpadButton);
                            System.arraycopy(pinPadResult, 0, outData, 0, pinPadResult.length);
                            outLength[0] = pinPadResult.length;
                        }
                        if ((inData[0]) == 2) {
                            byte key = (inData[1]);
                            processInterface.updatePINPAD(key);
                            outData[0] = (byte) 0;
                            outLength[0] = 1;
                        }
                        if ((inData[0]) == 3) {
                            byte kmc = inData[1];
                            byte ucPinLength = 0;
                            byte pinLen = 0;
                            byte[] PinBlock = null;
                            if (kmc == 0) {
                                ucPinLength = (inData[2]);
                                if (ucPinLength != 0) {
                                    pinLen = (inData[3]);//PIN BLOCK length
                                    PinBlock = (Arrays.copyOfRange(inData, 4, 4 + pinLen));
                                }
                            }
                            processInterface.dismissPINPAD();
                            processInterface.pinPadResult(kmc, ucPinLength, pinLen, PinBlock);
                            outData[0] = (byte) 0;
                            outLength[0] = 1;
                        }
                        break;
                    }
                    // transaction amount
                    case 0x0b03: {
                        byte[] amount;
                        // The bean's amount is preferred; setTransAmount is asked only when it is
                        // null. outData must hold all of the string's bytes.
                        if (transInfoBean.transAmount != null) {
                            amount = transInfoBean.transAmount.getBytes();
                        } else {
                            amount = processInterface.setTransAmount().getBytes();
                        }
                        System.arraycopy(amount, 0, outData, 0, amount.length);
                        outLength[0] = amount.length;
                        break;
                    }
                    // UI display
                    case 0x0b2c: {
                        processInterface.onUIDisplay(1);
                        break;
                    }
                    // online authorisation
                    case 0x0b05: {
                        byte[] tagTLV56Data = new byte[100];
                        int[] tagTLV56Len = new int[1];
                        byte[] tagTLV57Data = new byte[100];
                        int[] tagTLV57Len = new int[1];
                        byte[] tagTLV9FData = new byte[100];
                        int[] tagTLV9FLen = new int[1];
                        SDKInstance.mEmvCore.getTLV(0x56, tagTLV56Data, tagTLV56Len);
                        // getTLV fills a 100-byte buffer and reports the value length, so the copy
                        // keeps just the value.
                        byte[] tagTLV56Data_0 = Arrays.copyOf(tagTLV56Data, tagTLV56Len[0]);
                        Logger.log("TransProcess|getTLV|TAG56_0: " + HEX.bytesToHex(tagTLV56Data_0));
                        Logger.log("TransProcess|getTLV|TAG56_0: " + new String(tagTLV56Data_0));

                        SDKInstance.mEmvCore.getTLV(0x57, tagTLV57Data, tagTLV57Len);
                        byte[] tagTLV57Data_0 = Arrays.copyOf(tagTLV57Data, tagTLV57Len[0]);
                        Logger.log("TransProcess|getTLV|TAG57_0: " + HEX.bytesToHex(tagTLV57Data_0) );

                        SDKInstance.mEmvCore.getTLV(0x9f6b, tagTLV9FData, tagTLV9FLen);
                        Logger.log("TransProcess|getTLV|TAG9F6B_0: " + HEX.bytesToHex(Arrays.copyOf(tagTLV9FData, tagTLV9FLen[0])));


                        // kernalPath is the field, read when the kernel invokes this callback; it
                        // is only assigned after appSel returns, so during appSel it still holds
                        // -1 or the path from a previous run on this instance.
                        if(kernalPath == 5){
                            byte[] tag_0_0x56Data = new byte[100];
                            int res_0_0x56Dara[] = new int[1];
                            int res_0  = SDKInstance.mEmvCore.getMagTrackData_MC(1, tag_0_0x56Data, res_0_0x56Dara);
                            if (res_0 == 0) {
                                SDKInstance.mEmvCore.getTLV(0x56, tagTLV56Data_0, tagTLV56Len);

                                Logger.log("TransProcess|getTLV|TAG56_1: " + HEX.bytesToHex( Arrays.copyOf(tagTLV56Data_0, tagTLV56Len[0])));
                                // The buffer is trimmed to the length the kernel reported before
                                // it replaces tag 56, so the unused part of the 100-byte buffer is
                                // never written back.
                                byte[] magTrack56Data = Arrays.copyOf(tag_0_0x56Data, res_0_0x56Dara[0]);
                                Logger.log("Process.PATH_MAG|tagTLV56Data : " + HEX.bytesToHex(magTrack56Data) );
                                int resSetTag56 = SDKInstance.mEmvCore.setTLV(0x56, magTrack56Data);
                                Logger.log("TransProcess| resSetTag56 : "+resSetTag56);
                            }

                            byte[] tag_0_0x57Data = new byte[100];
                            int res_0_0x57Dara[] = new int[1];
                            int res_1 = SDKInstance.mEmvCore.getMagTrackData_MC(2, tag_0_0x57Data, res_0_0x57Dara);
                            if (res_1 == 0 ) {
                                SDKInstance.mEmvCore.getTLV(0x57, tagTLV57Data_0, tagTLV57Len);
                                Logger.log("TransProcess|getTLV|TAG57_1: " + HEX.bytesToHex( Arrays.copyOf(tagTLV57Data_0, tagTLV57Len[0])));
                                byte[] magTrack57Data = Arrays.copyOf(tag_0_0x57Data, res_0_0x57Dara[0]);
                                String tagTLV57Str = new String(magTrack57Data);
                                Logger.log("Process.PATH_MAG|tagTLV57Data : " + HEX.bytesToHex(magTrack57Data) );
                                // Track 2 comes back as hex text and is converted to bytes before
                                // being stored as tag 57, while track 1 is stored as tag 56 with
                                // its bytes unchanged.
                                int resSetTag57 = SDKInstance.mEmvCore.setTLV(0x57, HEX.hexToBytes(tagTLV57Str));
                                Logger.log("TransProcess| resSetTag57 : " + resSetTag57);
                            }
                        }

                        byte[] tagTLV56Data_2 = new byte[100];
                        int[] tagTLV56Len_2 = new int[1];
                        SDKInstance.mEmvCore.getTLV(0x56, tagTLV56Data_2, tagTLV56Len_2);
                        Logger.log("TransProcess|getTLV|TAG56_2: " + HEX.bytesToHex(Arrays.copyOf(tagTLV56Data_2, tagTLV56Len_2[0])) );
                        tagTLV57Data = new byte[100];
                        tagTLV57Len = new int[1];
                        SDKInstance.mEmvCore.getTLV(0x57, tagTLV57Data, tagTLV57Len);
                        Logger.log("TransProcess|getTLV|TAG57_2: " + HEX.bytesToHex(Arrays.copyOf(tagTLV57Data, tagTLV57Len[0])) );

                        OnlineResult onlineResult = processInterface.processOnline();
                        byte[] returnBytes = onlineResult.getBytes();
                        // Saved on the field before tag 8A is written, so it reflects the last
                        // online result even if setTLV fails.
                        transStatus = onlineResult.getTransStatus();
                        Logger.log("Process.CALLBACK_ONLINE|returnBytes : " + ByteUtil.bytes2HexString(returnBytes));
                        // Only paths 5, 6 and 11 get tag 8A set here. Status 0 or 3 stores DE39
                        // only when it is non-empty; status 1 always stores "Z3"; any other status
                        // leaves 8A as the kernel has it.
                        if (kernalPath == 5 || kernalPath == 6 || kernalPath == 11) {
                            switch (onlineResult.getTransStatus()) {
                                case 0:
                                case 3:
                                    if(!TextUtils.isEmpty(onlineResult.getDE39())){
                                        int resultTag8A = SDKInstance.mEmvCore.setTLV(0x8A, ByteUtil.str2HexStr2Byte(onlineResult.getDE39()));
                                        Logger.log("TransProcess", "setTLV 8A result: " + resultTag8A);
                                    }
                                    break;
                                case 1:
                                    int result = SDKInstance.mEmvCore.setTLV(0x8A, ByteUtil.str2HexStr2Byte("Z3"));
                                    Logger.log("TransProcess", "setTLV 8A result: " + result);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // outData must be at least as long as the online result; a longer result
                        // makes arraycopy throw.
                        System.arraycopy(returnBytes, 0, outData, 0, returnBytes.length);
                        outLength[0] = returnBytes.length;
                        break;
                    }
                    // offline PIN verification result
                    case 0x0b07: {
                        processInterface.displayOfflinePinVerifyResult();
                        outData[0] = 0;
                        outLength[0] = 1;
                        break;
                    }
                    // advice
                    case 0x0b06:
                        processInterface.processAdvice(inData);
                        outData[0] = (byte) 0;
                        outLength[0] = 1;
                        break;
                    case 0x0b18:
                        Logger.log("TransProcess", "amex callback 0x0b18");
                        processInterface.onAmexOutCome(inData);
                        // onAmexOutCome already has the raw bytes, so a parse failure here only
                        // loses the two logged values and does not change the callback's result.
                        try {
                            Map<String, String> tlvs = TlvUtil.unPack(inData);
                            String DF8116 = tlvs.get("DF8116");
                            String DF8129 = tlvs.get("DF8129");
                            Logger.log("TransProcess", "amex tlvOutcome DF8116" + DF8116);
                            Logger.log("TransProcess", "amex tlvOutcome DF8129" + DF8129);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 0x0b10:
                        Logger.log("TransProcess", "contactTransLess| CALLBACK_OB10");
                        // Fixed three-byte reply 9C 01 20, laid out as tag 9C, length 1, one value
                        // byte. Tag 9C is read back after appSel for logging.
                        outData[0] = (byte) 0x9c;
                        outData[1] = 0x01;
                        outData[2] = 0x20;
                        outLength[0] = 3;
                        Logger.log("TransProcess", "doContactTransAsyncOnline| CALLBACK_OB10 outData " + ByteUtil.bytes2HexString(Arrays.copyOf(outData, outLength[0])));
                        break;
                    default:
                        break;
                }
                // Only the online PIN command can make this callback return non-zero; every other
                // command returns 0.
                if (command == 0x0b0e) {
                    int ret = pinResult[0];
                    // These are the five kmc bytes the PIN callback copies into pinResult, after
                    // sign extension: (byte)0xF2 is -14, 0xFC is -4, 0xF6 is -10, 0xF9 is -7 and
                    // 0xFB is -5, and 0xFFFFFFFB read as an int is also -5. Any other value leaves
                    // callbackResult at 0.
                    if (ret == -14 || ret == -4 || ret == -10 || ret == -7 || ret == 0xFFFFFFFB) {
                        callbackResult = ret;
                    }
                }
                Log.e("emvCoreCallback ", "end resultCallBack : " + callbackResult);
                return callbackResult;
            }
        };

        try {
            // Order matters: init, preload two tags, set parameters, pre-process, select the
            // application, then read the path; each processing call after appSel depends on the
            // path it reports.
            SDKInstance.mEmvCore.transInit();
            Logger.log("TransProcess", "contactTransLess  transInit ");
            // The length argument equals the decoded byte count: "5F2000" is 3 bytes and "8A00" is
            // 2.
            SDKInstance.mEmvCore.loadData_MC(HEX.hexToBytes("5F2000"), 3);
            SDKInstance.mEmvCore.loadData_MC(HEX.hexToBytes("8A00"), 2);
            EmvParam param;
            TerminalSetting terminalSetting = transInfoBean.getTerminalSetting();
            Logger.log("TransProcess", "contactTransLess  getTerminalSetting ");
            // Returning here leaves the kernel initialised but without parameters; the next call
            // starts again with transInit.
            if (terminalSetting == null) {
                return 67239953;
            } else {
                param = getEMVParamFromTerminalSetting(transInfoBean.getTerminalSetting(), transInfoBean.getTransType(), transInfoBean.getTransType9C(), context);
                Logger.log("TransProcess", "contactTransLess  getEMVParamFromTerminalSetting ");
                if (param == null) {
                    return 67239954;
                }
            }
            SDKInstance.mEmvCore.setParam(param.toByteArray());
            Logger.log("TransProcess", "contactTransLess  setParam ");
            int result = SDKInstance.mEmvCore.preProcessForContactless(contactlessCallBack);
            Logger.log("TransProcess", "contactTransLess|preProcessForContactless result=" + result);
            if (result != 0) {
                return 67239937;
            }
            // The appSel result is checked only after the path is read, so ReturnCodeUtil can map
            // the error per kernel path.
            result = SDKInstance.mEmvCore.appSel(2, transInfoBean.getTransNumber(), contactlessCallBack);
            Logger.log("TransProcess", "contactTransLess|appSel result = " + result);
            byte[] tagTLV9CData = new byte[100];
            int[] tagTLV9CLen = new int[1];
            SDKInstance.mEmvCore.getTLV(0x9C, tagTLV9CData, tagTLV9CLen);
            Logger.log("TransProcess", "doContactTransAsyncOnline| CALLBACK_OB10 tagTLV9CData " + ByteUtil.bytes2HexString(Arrays.copyOf(tagTLV9CData, tagTLV9CLen[0])));

            // Stored on the field so the online callback can branch on it during later kernel
            // calls.
            kernalPath = SDKInstance.mEmvCore.getPath();
            Logger.log("TransProcess", "kernalPath is " + kernalPath);
            if (result != 0) {
                return ReturnCodeUtil.returnCode(kernalPath, result);
            }

            // Each dedicated path runs its own processing and returns here, skipping readAppData,
            // PIN configuration and cardAuth below. The PAN is shown even when processing failed,
            // and a CommonException code from reading it wins over the processing result.
            if (kernalPath == 2) {
                Logger.log("TransProcess", "kernalPath = Process.PATH_JCB");
                Logger.log("TransProcess", "procCLTrans_JCB start---");
                result = SDKInstance.mEmvCore.procCLTrans_JCB(contactlessCallBack);
                Log.d("TransProcess", "procCLTrans_JCB: " + result);
                //show pan
                String pan = null;
                try {
                    pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                } catch (CommonException e) {
                    e.printStackTrace();
                    return e.code;
                }
                processInterface.displayPan(pan);
                if (result != 0) {
                    return 67239937;
                }
                return 0;
            }

            // getActiveNetworkInfo needs ACCESS_NETWORK_STATE; without it the exception is caught,
            // the online status is not set, and the transaction still proceeds.
            if (kernalPath == 7 || kernalPath == 10) {
                Logger.log("TransProcess", "kernalPath Process.PATH_AMEX ");
                try {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (null != connectivityManager && null != connectivityManager.getActiveNetworkInfo()) {
                        SDKInstance.mEmvCore.setAppOnlineStatus_AMEX(true);
                        Logger.log("TransProcess", "WIFI is connected");
                    } else {
                        SDKInstance.mEmvCore.setAppOnlineStatus_AMEX(false);
                        Logger.log("TransProcess", "WIFI is disconnect");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("TransProcess", "please add the android.permission.ACCESS_NETWORK_STATE");
                }
                result = SDKInstance.mEmvCore.procCLTrans_AMEX(contactlessCallBack);
                Logger.log("TransProcess", "procCLTrans_AMEX: " + result);
                //show pan
                String pan = null;
                try {
                    pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                } catch (CommonException e) {
                    e.printStackTrace();
                    return e.code;
                }
                // Only the last four digits are logged; a null PAN or one of four digits or fewer
                // is logged as it is.
                Logger.log("contactTransLess", "pan：" + (pan == null || pan.length() <= 4 ? pan : "****" + pan.substring(pan.length() - 4)));
                processInterface.displayPan(pan);
                if (result != 0) {
                    return 67239937;
                }
                return 0;
            }

            if (kernalPath == 8) {
                try {
                    Logger.log("TransProcess", "kernalPath = Process.PATH_DISCVOER");
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (null != connectivityManager && null != connectivityManager.getActiveNetworkInfo()) {
                        SDKInstance.mEmvCore.setAppOnlineStatus_AMEX(true);
                        Logger.log("TransProcess", "WIFI is connected");
                    } else {
                        SDKInstance.mEmvCore.setAppOnlineStatus_AMEX(false);
                        Logger.log("TransProcess", "WIFI is disconnect");
                    }
                    Logger.log("TransProcess", "setAppOnlineStatus_AMEX end ---");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("TransProcess", "please add the android.permission.ACCESS_NETWORK_STATE");
                }
                Logger.log("TransProcess", "procCLTrans_DPAS start---");
                result = SDKInstance.mEmvCore.procCLTrans_DPAS(contactlessCallBack);
                Logger.log("TransProcess", "procCLTrans_DPAS: " + result);
                //show pan
                String pan = null;
                try {
                    pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                } catch (CommonException e) {
                    e.printStackTrace();
                    return e.code;
                }
                processInterface.displayPan(pan);
                if (result != 0) {
                    return 67239937;
                }
                return 0;
            }

            if (kernalPath == 12) {
                try {
                    Logger.log("TransProcess", "kernalPath = Process.PATH_PURE");
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (null != connectivityManager && null != connectivityManager.getActiveNetworkInfo()) {
                        SDKInstance.mEmvCore.setAppOnlineStatus_AMEX(true);
                        Logger.log("TransProcess", "WIFI is connected");
                    } else {
                        SDKInstance.mEmvCore.setAppOnlineStatus_AMEX(false);
                        Logger.log("TransProcess", "WIFI is disconnect");
                    }
                    Logger.log("TransProcess", "setAppOnlineStatus_AMEX end ---");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("TransProcess", "please add the android.permission.ACCESS_NETWORK_STATE");
                }
                Logger.log("TransProcess", "procCLTrans_PURE start---");
                result = SDKInstance.mEmvCore.procCLTrans_PURE(contactlessCallBack);
                Log.d("TransProcess", "procCLTrans_PURE: " + result);
                //show pan
                String pan = null;
                try {
                    pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                } catch (CommonException e) {
                    e.printStackTrace();
                    return e.code;
                }
                processInterface.displayPan(pan);
                if (result != 0) {
                    return 67239937;
                }
                return 0;
            }

            if (kernalPath == 13) {
                Logger.log("TransProcess", "procCLTrans_MIR start---");
                result = SDKInstance.mEmvCore.procCLTrans_MIR(contactlessCallBack);
                Log.d("TransProcess", "procCLTrans_MIR: " + result);
                //show pan
                String pan = null;
                try {
                    pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                } catch (CommonException e) {
                    e.printStackTrace();
                    return e.code;
                }
                processInterface.displayPan(pan);
                if (result != 0) {
                    return 67239937;
                }
                return 0;
            }

            if (kernalPath == 15) {
                Logger.log("TransProcess", "kernalPath = Process.PATH_RUPAY");
                Logger.log("TransProcess", "procCLTrans_RuPay start---");
                result = SDKInstance.mEmvCore.procCLTrans_RuPay(contactlessCallBack);
                Log.d("TransProcess", "procCLTrans_RuPay: " + result);
                //show pan
                String pan = null;
                try {
                    pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                } catch (CommonException e) {
                    e.printStackTrace();
                    return e.code;
                }
                processInterface.displayPan(pan);
                if (result != 0) {
                    // This path reports failure with its own code, 67239941, instead of 67239937.
                    return 67239941;
                }
                return 0;
            }

            // Paths without a dedicated branch take the generic flow: read application data, show
            // the PAN, configure PIN, authenticate the card, then process.
            result = SDKInstance.mEmvCore.readAppData(contactlessCallBack);
            Logger.log("TransProcess", "contactTransLess|readAppData result = " + result);
            if (result != 0) {
                return 67239939;
            }

            String pan = null;
            try {
                pan = getPanFromEMVCard(SDKInstance.mEmvCore);
            } catch (CommonException e) {
                e.printStackTrace();
                return e.code;
            }
            processInterface.displayPan(pan);

            PINSetting pinSetting = processInterface.ConfigTransTPK();
            if (null != pinSetting) {
                Acquirer.getInstance().configEMVPINSetting(pinSetting);
            } else {
                // If neither the application nor the bean gives a PIN setting, none is configured.
                if(transInfoBean.getPinSetting() != null){
                    Acquirer.getInstance().configEMVPINSetting(transInfoBean.getPinSetting());
                }
            }
            Logger.log("TransProcess", "kernalPath: " + kernalPath);
            // cardAuth always runs here; only -24 on path 1 stops the transaction, and any other
            // cardAuth result is ignored.
            if (SDKInstance.mEmvCore.cardAuth() == -24 && kernalPath == 1) {
                Logger.log("TransProcess", "contactTransLess: cardAuth is error");
                return 67239940;
            }
            result = SDKInstance.mEmvCore.procContactlessTrans(contactlessCallBack);
            Logger.log("TransProcess", "TransProcess|procContactlessTrans:" + result);
            if (result != 0) {
                return 67239937;
            }
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return 67240191;
        }
    }

}
