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
import sdk4.jalrarix.libemvbinder.OnlineResults;

import jalrarix.sdk4.emv.ICallbackListener;
import jalrarix.sdk4.libbasebinder.HEX;

/**
 * Drives one contactless EMV transaction on SDKInstance.mEmvCore. It picks the kernel by the path
 * that is read after application selection, and answers kernel callbacks through
 * contactlessCallBack.
 */
public class TransProcess {
    private ICallbackListener contactlessCallBack;

    private int[] results;
    private int transType;
    /**
     * Stays -1 until the kernel asks for online processing through callback 2821. Only that
     * callback writes it.
     */
    private int transStatus = -1;

    /**
     * Stays -1 until it is read after appSel. Callback 2821 reads it later, so the mag-stripe
     * branch there depends on this value.
     */
    private int kernalPath = -1;// Used to distinguish card type

    /**
     * This process is part of the EMV transaction and handles the case where the
     * transaction is processed asynchronously online. The process performed
     * varies according to the card type,
     * such as for unidentified card types, JCB card types
     *
     * @param transInfoBean transInfoBean
     * @param processInterface   callback
     * @return error code，success returns 0
     */
    public int doCLTransAsyncOnline(final Activity context, final TransInfoBean transInfoBean, final ProcessInterface processInterface) {
        // Returns 0 on success. Otherwise it returns a fixed code for each early failure, a code
        // mapped by ReturnCodeUtil, a CommonException code, or the result of tranAsyncOnline.
        Logger.log("TransProcess", "doCLTransAsyncOnline start  ");
        // Null arguments are rejected before the kernel is touched.
        if (context == null || transInfoBean == null || processInterface == null) {
            return 67239952;
        }

        // One listener serves every kernel call of this transaction. Each run of this method
        // replaces it.
        contactlessCallBack = new ICallbackListener.Stub() {
            @Override
            public int emvCoreCallback(int command, byte[] data, byte[] result, int[] len) throws RemoteException {
                // This is a one-element array so the nested PIN callback, an anonymous class, can
                // write a value that this callback reads afterwards.
                int[] pinResult = {0};
                int resultCallBack = 0;

                Logger.log("TransProcess", "doCLTransAsyncOnline start command " + command);
                Logger.log("TransProcess", "doCLTransAsyncOnline start command:0x" + ByteUtil.intToHexString(command));
                Logger.log("TransProcess", "doCLTransAsyncOnline inData = " + ByteUtil.bytes2HexString(data));// 参数

                switch (command) {
                    case 2817:
                        // multiple application selection
                        String[] candidateList = getAidCandidateList(data);
                        // The chosen index goes back as a single byte. An index of 200 would
                        // arrive as 0xC8.
                        result[0] = (byte) processInterface.processMutilAID(candidateList);
                        len[0] = 1;

                        break;

                    case 2818:
                        // pin pad handling
                        if (data[0] == 1) {
                            processInterface.displayPINPAD();
                            PinPadConfig pinPadConfig = processInterface.getPINPADButton();
                            Logger.log("PIN_CMD_PREPARE inData:" + HEX.bytesToHex(data));
                            byte pinType = data[1];
                            byte maxLen = data[2];
                            byte pinLen = data[3];

                            // Bytes 4 to 13 hold the prompt text, decoded with the platform
                            // charset. If data is shorter than 14 bytes, copyOfRange pads the copy
                            // with zeros.
                            byte[] dispPart = Arrays.copyOfRange(data, 4, 14);
                            String disp = new String(dispPart);

                            processInterface.refreshPINPADLayout(pinType, maxLen, pinLen, disp);
                            byte[] bytes = getCoordinateFromButton(context, pinPadConfig);

                            // The coordinates are copied into the kernel's result buffer, and len
                            // reports how many bytes were written.
                            System.arraycopy(bytes, 0, result, 0, bytes.length);
                            len[0] = bytes.length;
                        }
                        if (data[0] == 2) {
                            byte pinLen = data[1];
                            processInterface.updatePINPAD(pinLen);
                            result[0] = 0;
                            len[0] = 1;
                        }
                        if (data[0] == 3) {
                            byte pinResultCode = data[1];
                            byte ksnLen = 0;
                            byte pinBlockLen = 0;
                            byte[] pinBlock = null;
                            if (pinResultCode == 0) {
                                ksnLen = data[2];
                                if (ksnLen != 0) {
                                    pinBlockLen = data[3];
                                    // The PIN block follows the four header bytes. With
                                    // pinBlockLen 8 it is bytes 4 to 11. It is copied only when
                                    // the result code is 0 and ksnLen is non-zero, and pinBlock
                                    // stays null otherwise.
                                    pinBlock = Arrays.copyOfRange(data, 4, pinBlockLen + 4);
                                }
                            }
                            processInterface.dismissPINPAD();
                            processInterface.pinPadResult(pinResultCode, ksnLen, pinBlockLen, pinBlock);
                            result[0] = 0;
                            len[0] = 1;
                        }

                        break;

                    case 2821:
                        byte[] tag56Data = new byte[100];
                        int len_56[] = new int[1];

                        byte[] tag57Data = new byte[100];
                        int len_57[] = new int[1];

                        byte[] tag9F6BData = new byte[100];
                        int len_9F6B[] = new int[1];

                        // Tags 56, 57 and 9F6B are read here and again after the mag-stripe step,
                        // only for logging.
                        SDKInstance.mEmvCore.getTLV(0x56, tag56Data, len_56);
                        byte[] tagTLV56Data = Arrays.copyOf(tag56Data, len_56[0]);
                        Logger.log("TransProcess" + "|getTLV|TAG56_0: " + HEX.bytesToHex(tagTLV56Data));
                        Logger.log("TransProcess" + "|getTLV|TAG56_0: " + new String(tagTLV56Data));

                        SDKInstance.mEmvCore.getTLV(0x57, tag57Data, len_57);
                        byte[] tagTLV57Data = Arrays.copyOf(tag57Data, len_57[0]);
                        Logger.log("TransProcess" + "|getTLV|TAG57_0: " + HEX.bytesToHex(tagTLV57Data));

                        SDKInstance.mEmvCore.getTLV(0x9F6B, tag9F6BData, len_9F6B);
                        byte[] tagTLV9F6BData = Arrays.copyOf(tag9F6BData, len_9F6B[0]);
                        Logger.log("TransProcess" + "|getTLV|TAG9F6B_0: " + HEX.bytesToHex(tagTLV9F6BData));

                        // mag-stripe path: replace tags 56 and 57 with the track data of the kernel
                        if (kernalPath == 5) {
                            byte[] MagMc1Data = new byte[100];
                            int MagMc1DatalLen[] = new int[1];
                            int xMc1 = SDKInstance.mEmvCore.getMagTrackData_MC(1, MagMc1Data, MagMc1DatalLen);
                            if (xMc1 == 0) {
                                // 56
                                SDKInstance.mEmvCore.getTLV(0x56, tagTLV56Data, len_56);
                                Logger.log("TransProcess" + "|getTLV|TAG56_1: " + HEX.bytesToHex(Arrays.copyOf(tagTLV56Data, len_56[0])));
                                byte[] track1Data = Arrays.copyOf(MagMc1Data, MagMc1DatalLen[0]);
                                Logger.log("Process.PATH_MAG|tagTLV56Data : " + HEX.bytesToHex(track1Data));
                                int resSetTag56 = SDKInstance.mEmvCore.setTLV(0x56, track1Data);
                                Logger.log("TransProcess" + "| resSetTag56 : " + resSetTag56);
                            }
                            byte[] MagMc2Data = new byte[100];
                            int MagMc2DatalLen[] = new int[1];
                            int xMc2 = SDKInstance.mEmvCore.getMagTrackData_MC(2, MagMc2Data, MagMc2DatalLen);
                            if (xMc2 == 0) {
                                // 57
                                SDKInstance.mEmvCore.getTLV(0x57, tagTLV57Data, len_57);
                                Logger.log("TransProcess" + "|getTLV|TAG57_1: " + HEX.bytesToHex(Arrays.copyOf(tagTLV57Data, len_57[0])));
                                byte[] track2Data = Arrays.copyOf(MagMc2Data, MagMc2DatalLen[0]);
                                // Track 2 comes back as hexadecimal text and is packed into bytes
                                // before it is stored as tag 57, so 2n characters become n bytes.
                                // Track 1 is stored exactly as returned.
                                String tagTLV57_strData = new String(track2Data);
                                Logger.log("Process.PATH_MAG|tagTLV57Data : " + HEX.bytesToHex(track2Data));
                                int resSetTag57 = SDKInstance.mEmvCore.setTLV(0x57, HEX.hexToBytes(tagTLV57_strData));
                                Logger.log("TransProcess" + "| resSetTag57 : " + resSetTag57);
                            }
                        }


                        byte[] tag56Data_2 = new byte[100];
                        int len_56_2[] = new int[1];
                        SDKInstance.mEmvCore.getTLV(0x56, tag56Data_2, len_56_2);
                        byte[] tagTLV56Data_2 = Arrays.copyOf(tag56Data_2, len_56_2[0]);
                        Logger.log("TransProcess" + "|getTLV|TAG56_2: " + HEX.bytesToHex(tagTLV56Data_2));

                        byte[] tag57Data_2 = new byte[100];
                        int len_57_2[] = new int[1];
                        SDKInstance.mEmvCore.getTLV(0x57, tag57Data_2, len_57_2);
                        byte[] tagTLV57Data_2 = Arrays.copyOf(tag57Data_2, len_57_2[0]);
                        Logger.log("TransProcess" + "|getTLV|TAG57_2: " + HEX.bytesToHex(tagTLV57Data_2));


                        // 在线回调
                        OnlineResult onlineResult = processInterface.processOnline();
                        byte[] returnBytes = onlineResult.getBytes();
                        transStatus = onlineResult.getTransStatus();
                        Logger.log("Process.CALLBACK_ONLINE|returnBytes : " + ByteUtil.bytes2HexString(returnBytes));
                        // The kernel receives the online reply bytes unchanged, and the field
                        // keeps the status from the same reply.
                        System.arraycopy(returnBytes, 0, result, 0, returnBytes.length);
                        len[0] = returnBytes.length;
                        break;


                    case 2822:
                        // advice
                        processInterface.processAdvice(data);
                        result[0] = 0;
                        len[0] = 1;

                        break;


                    case 2823:

                        // PIN verify result
                        processInterface.displayOfflinePinVerifyResult();
                        result[0] = 0;
                        len[0] = 1;

                        break;
                    case 2860:
                        processInterface.onUIDisplay(1);

                        // No reply is written, so len keeps whatever the kernel passed in.
                        break;
                    case 0xB18:
                        Logger.log("TransProcess", "amex callback 0x0b18");

                        //The Amex execution result is returned here
                        processInterface.onAmexOutCome(data);

                        try {
                            Map<String, String> map = null;
                            // The outcome is parsed only to log DF8116 and DF8129. A parse failure
                            // is printed, and the callback still goes on.
                            map = TlvUtil.unPack(data);
                            String DF8116 = map.get("DF8116");
                            String DF8129 = map.get("DF8129");
                            Logger.log("TransProcess", "amex tlvOutcome DF8116" + DF8116);
                            Logger.log("TransProcess", "amex tlvOutcome DF8129" + DF8129);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 2832:
                        Logger.log("TransProcess", "doCLTransAsyncOnline| CALLBACK_OB10");

                        // The reply to this command is a fixed three bytes and does not depend on
                        // data.
                        result[0] = (byte) 0x9C;
                        result[1] = (byte) 0x01;
                        result[2] = (byte) 0x20;
                        len[0] = 3;
                        Logger.log("TransProcess", "doContactTransAsyncOnline| CALLBACK_OB10 outData " + ByteUtil.bytes2HexString(Arrays.copyOf(result, len[0])));

                        break;

                    case 2819:
                        // transaction amount
                        if (transInfoBean.transAmount != null) {
                            // The amount string from the bean wins. The interface is asked only
                            // when it is null. In both cases the bytes use the platform default
                            // charset.
                            byte[] amount = transInfoBean.transAmount.getBytes();
                            System.arraycopy(amount, 0, result, 0, amount.length);
                            len[0] = amount.length;
                        } else {
                            String amount = processInterface.setTransAmount();
                            byte[] amountByte = amount.getBytes();
                            System.arraycopy(amountByte, 0, result, 0, amountByte.length);
                            len[0] = amountByte.length;
                        }

                        break;
                    default:
                        break;
                }
                // Online PIN entry is handled after the switch because this command has no case in
                // it.
                if (command == 2830) {
                    // online PIN entry
                    PINSetting pinSetting = processInterface.ConfigTransTPK();

                    // The interface's setting takes precedence and the bean's setting is the
                    // fallback. pinSetting may still be null when it is passed on.
                    if (pinSetting == null) {

                        if (transInfoBean.getPinSetting() != null) {

                            pinSetting = transInfoBean.getPinSetting();
                        }
                    }
                    Acquirer.getInstance().startPINInput(pinSetting, new jalrarix.sdk4.base.ICallbackListener.Stub() {
                        @Override
                        public int emvCoreCallback(int command, byte[] data, byte[] result, int[] len) throws RemoteException {

                            if (data[0] == 1) {
                                processInterface.displayPINPAD();
                                PinPadConfig pinPadConfig = processInterface.getPINPADButton();
                                Logger.log("PIN_CMD_PREPARE inData:" + HEX.bytesToHex(data));
                                byte pinType = data[1];
                                byte maxLen = data[2];
                                byte pinLen = data[3];

                                byte[] dispPart = Arrays.copyOfRange(data, 4, 14);
                                String disp = new String(dispPart);

                                processInterface.refreshPINPADLayout(pinType, maxLen, pinLen, disp);
                                // coordinates of the confirm button
                                byte[] bytes = getCoordinateFromButton(context, pinPadConfig);

                                System.arraycopy(bytes, 0, result, 0, bytes.length);
                                len[0] = bytes.length;
                            }
                            if (data[0] == 2) {
                                byte pinLen = data[1];
                                processInterface.updatePINPAD(pinLen);
                                result[0] = 0;
                                len[0] = 1;
                            }
                            if (data[0] == 3) {
                                byte pinResultCode = data[1];
                                byte ksnLen = 0;
                                byte pinBlockLen = 0;
                                byte[] pinBlock = null;
                                if (pinResultCode == 0) {
                                    ksnLen = data[2];
                                    if (ksnLen != 0) {
                                        pinBlockLen = data[3];
                                        pinBlock = Arrays.copyOfRange(data, 4, pinBlockLen + 4);
                                    }
                                }
                                processInterface.dismissPINPAD();
                                processInterface.pinPadResult(pinResultCode, ksnLen, pinBlockLen, pinBlock);
                                // Only these five codes are kept. Any other code, including 0,
                                // leaves pinResult at 0.
                                if (pinResultCode == -14 || pinResultCode == -4 || pinResultCode == -10 || pinResultCode == -7 || pinResultCode == -5)
                                    pinResult[0] = pinResultCode;
                                result[0] = 0;
                                len[0] = 1;
                            }
                            Logger.log("PIN_stop pinResult:" + pinResult[0]);
                            // Returns 0 unless one of the five codes was kept.
                            return pinResult[0];
                        }
                    });
                }

                // This check sees a code only if the nested callback ran before startPINInput
                // returned. Only those five codes pass back to the kernel, and every other outcome
                // returns 0.
                if (command == 2830) {
                    if (pinResult[0] == -14 || pinResult[0] == -4 || pinResult[0] == -10 || pinResult[0] == -7 || pinResult[0] == -5)
                        resultCallBack = pinResult[0];
                }
                Log.e("emvCoreCallback ", "end resultCallBack : " + resultCallBack);
                return resultCallBack;
            }
        };


        // transInit comes first. Data loading and setParam follow, and only then come
        // preProcessForContactless and appSel, which call back into the listener.
        try {
            SDKInstance.mEmvCore.transInit();
            Logger.log("TransProcess", "doCLTransAsyncOnline  transInit ");

            SDKInstance.mEmvCore.loadData_MC(HEX.hexToBytes("5F2000"), 3);

            SDKInstance.mEmvCore.loadData_MC(HEX.hexToBytes("8A00"), 2);

            TerminalSetting terminalSetting = transInfoBean.getTerminalSetting();
            Logger.log("TransProcess", "doCLTransAsyncOnline  getTerminalSetting ");
            if (terminalSetting == null) {
                //error
                return 67239953;
            }
            EmvParam emvParam = getEMVParamFromTerminalSetting(transInfoBean.getTerminalSetting(), transInfoBean.getTransType(), transInfoBean.getTransType9C(), context);
            transType = transInfoBean.getTransType();

            Logger.log("TransProcess", "doCLTransAsyncOnline  getEMVParamFromTerminalSetting ");
            if (emvParam == null) {
                //error
                return 67239954;
            }
            SDKInstance.mEmvCore.setParam(emvParam.toByteArray());
            Logger.log("TransProcess", "doCLTransAsyncOnline  setParam ");

            int result = SDKInstance.mEmvCore.preProcessForContactless(contactlessCallBack);
            Logger.log("TransProcess", "doCLTransAsyncOnline|preProcessForContactless result=" + result);

            // A non-zero preprocessing result ends the transaction with a fixed code, not a mapped
            // one.
            if (result != 0) {
                return 67239937;
            }


            // appSel's result is not checked until the kernel path has been read, so the error can
            // be mapped together with that path.
            result = SDKInstance.mEmvCore.appSel(2, transInfoBean.getTransNumber(), contactlessCallBack);
            Logger.log("TransProcess", "doCLTransAsyncOnline|appSel result = " + result);


            byte[] tag9CValue = new byte[100];
            int[] len9c = new int[1];
            // Tag 9C is read only for logging.
            SDKInstance.mEmvCore.getTLV(0x9C, tag9CValue, len9c);
            Logger.log("TransProcess", "doContactTransAsyncOnline| CALLBACK_OB10 tagTLV9CData " + ByteUtil.bytes2HexString(Arrays.copyOf(tag9CValue, len9c[0])));


            // This must be set before any kernel processing call, because callback 2821 reads it.
            kernalPath = SDKInstance.mEmvCore.getPath();
            Logger.log("TransProcess", "kernalPath is " + kernalPath);
            if (result != 0) {
                return ReturnCodeUtil.returnCode(kernalPath, result);
            }

            // Each kernel branch below reads and shows the PAN even when the kernel result is
            // non-zero, and leaves the final result to tranAsyncOnline.
            if (kernalPath == 2) {
                // JCB
                Logger.log("TransProcess", "kernalPath = Process.PATH_JCB");

                Logger.log("TransProcess", "procContectlessTransNoBlock_JCB start---");

                result = SDKInstance.mEmvCore.procContectlessTransNoBlock_JCB(contactlessCallBack);

                Log.d("TransProcess", "procContectlessTransNoBlock_JCB: " + result);

                String pan = "";
                try {
                    pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                } catch (CommonException e) {
                    e.printStackTrace();
                    // A failed PAN read returns the exception's code instead of the kernel result.
                    return e.code;
                }
                processInterface.displayPan(pan);
                return tranAsyncOnline(result, kernalPath, processInterface);
            } else {


                if (kernalPath == 8) {
                    // Discover
                    try {
                        Logger.log("TransProcess", "kernalPath = Process.PATH_DISCVOER");
                        //每次交易都先检查一下WIFI
                        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                        // Any active network counts, not only Wi-Fi. If the lookup throws, for
                        // example without ACCESS_NETWORK_STATE, the online status is left unset
                        // and the transaction still goes on.
                        if (connManager != null &&
                                (connManager.getActiveNetworkInfo() != null)) {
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
                    result = SDKInstance.mEmvCore.procContactlessTransNoBlock_DPAS(contactlessCallBack);
                    Logger.log("TransProcess", "procContactlessTransNoBlock_DPAS: " + result);
                    String pan = "";
                    try {
                        pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                    } catch (CommonException e) {
                        e.printStackTrace();
                        return e.code;
                    }
                    processInterface.displayPan(pan);
                    return tranAsyncOnline(result, kernalPath, processInterface);
                } else if (kernalPath == 13) {
                    // MIR
                    Logger.log("TransProcess", "procCLTrans_MIR start---");
                    result = SDKInstance.mEmvCore.procContactlessTransNoBlock_MIR(contactlessCallBack);
                    Log.d("TransProcess", "procContactlessTransNoBlock_MIR: " + result);
                    String pan;
                    try {
                        pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                    } catch (CommonException e) {
                        e.printStackTrace();
                        return e.code;
                    }
                    processInterface.displayPan(pan);
                    return tranAsyncOnline(result, kernalPath, processInterface);
                } else if (kernalPath == 12) {
                    // PURE
                    try {
                        Logger.log("TransProcess", "kernalPath = Process.PATH_PURE");
                        //每次交易都先检查一下WIFI
                        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                        // Same network rule as the Discover branch. The status is set through the
                        // AMEX call here as well.
                        if (connManager != null &&
                                (connManager.getActiveNetworkInfo() != null)) {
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
                    result = SDKInstance.mEmvCore.procContactlessTransNoBlock_PURE(contactlessCallBack);
                    Log.d("TransProcess", "procContactlessTransNoBlock_PURE: " + result);
                    String pan = "";

                    try {
                        pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                    } catch (CommonException e) {
                        e.printStackTrace();
                        return e.code;
                    }
                    processInterface.displayPan(pan);
                    return tranAsyncOnline(result, kernalPath, processInterface);
                } else if (kernalPath == 15) {
                    // RuPay
                    Logger.log("TransProcess", "kernalPath = Process.PATH_RUPAY");
                    Logger.log("TransProcess", "procContectlessTransNoBlock_RuPay start---");
                    result = SDKInstance.mEmvCore.procContectlessTransNoBlock_RuPay(contactlessCallBack);
                    Log.d("TransProcess", "procContectlessTransNoBlock_RuPay: " + result);
                    String pan = "";
                    try {
                        pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                    } catch (CommonException e) {
                        e.printStackTrace();
                        return e.code;
                    }
                    // The PAN is still read for result 0x34 and can fail the transaction with its
                    // exception code.
                    if (result != 0x34) {// do not display the pan when the result is 0x34
                        processInterface.displayPan(pan);
                    }
                    return tranAsyncOnline(result, kernalPath, processInterface);
                } else if (kernalPath == 7 || kernalPath == 10) {
                    // AMEX
                    Logger.log("TransProcess", "kernalPath Process.PATH_AMEX ");
                    try {
                        //Check wi-fi during each instance
                        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Same network rule as the Discover branch. A lookup failure does not stop
                        // the AMEX processing.
                        if (connManager != null &&
                                (connManager.getActiveNetworkInfo() != null)) {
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
                    result = SDKInstance.mEmvCore.procContactlessTransNoBlock_AMEX(contactlessCallBack);
                    Logger.log("TransProcess", "procContactlessTransNoBlock_AMEX: " + result);

                    String pan = "";
                    try {
                        pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                    } catch (CommonException e) {
                        e.printStackTrace();
                        return e.code;
                    }
                    Logger.log("doCLTransAsyncOnline", "pan" + pan);
                    processInterface.displayPan(pan);
                    return tranAsyncOnline(result, kernalPath, processInterface);
                } else {

                    result = SDKInstance.mEmvCore.readAppData(contactlessCallBack);
                    Logger.log("TransProcess", "doCLTransAsyncOnline|readAppData result = " + result);

                    // Any non-zero readAppData result ends the transaction with one fixed code
                    // before the PAN is read.
                    if (result != 0) {
                        return 67239939;
                    }
                    //get card pan
                    String pan = "";
                    try {
                        pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                    } catch (CommonException e) {
                        e.printStackTrace();
                        return e.code;
                    }
                    processInterface.displayPan(pan);

                    // The precedence is the same as for online PIN: the interface's setting first,
                    // otherwise the bean's. If both are null, no PIN setting is configured here.
                    PINSetting pinSetting = processInterface.ConfigTransTPK();

                    if (pinSetting == null) {

                        if (transInfoBean.getPinSetting() != null) {

                            Acquirer.getInstance().configEMVPINSetting(transInfoBean.getPinSetting());
                        }
                    } else {
                        Acquirer.getInstance().configEMVPINSetting(pinSetting);
                    }

                    Logger.log("TransProcess", "kernalPath: " + kernalPath);

                    int aulblRet = SDKInstance.mEmvCore.cardAuth();
                    // A result of -24 from cardAuth aborts only on path 1. Other values and other
                    // paths continue to processing.
                    if (aulblRet == -24 && kernalPath == 1) {
                        return 67239940;
                    }
                    result = SDKInstance.mEmvCore.procContactlessTransNoBlock(contactlessCallBack);

                    Logger.log("TransProcess", "TransProcess|procContactlessTransNoBlock:" + result);


                    // 0x75 from the kernel leads to online processing. Other results go to the
                    // refund check or to contactReturn.
                    if (result == 0x75) {
                        // 在线回调
                        OnlineResult onlineResult = processInterface.processOnline();
                        Logger.log("Process.CALLBACK_ONLINE|processOnline : " + ByteUtil.bytes2HexString(onlineResult.getBytes()));
                        OnlineResults onlineResults = new OnlineResults();

                        // This local shadows the field, which only the 2821 callback writes.
                        int transStatus = onlineResult.getTransStatus();
                        if (onlineResult != null) {
                            // Only paths 5, 6 and 11 write tag 8A here. Status 0 or 3 copies DE39
                            // when it is non-empty, status 1 writes a fixed value, and any other
                            // status leaves 8A as the kernel had it.
                            if (kernalPath == 5 || kernalPath == 6 || kernalPath == 11) {
                                switch (onlineResult.getTransStatus()) {
                                    case 0:
                                    case 3:
                                        if (!TextUtils.isEmpty(onlineResult.getDE39())) {
                                            result = SDKInstance.mEmvCore.setTLV(0x8A, ByteUtil.str2HexStr2Byte(onlineResult.getDE39()));
                                            Logger.log("TransProcess", "setTLV 8A result: " + result);
                                        }
                                        break;
                                    case 1:
                                        result = SDKInstance.mEmvCore.setTLV(0x8A, ByteUtil.str2HexStr2Byte("Z3"));
                                        Logger.log("TransProcess", "setTLV 8A result: " + result);
                                        break;
                                }
                            }

                            byte[] executeResult = new byte[1];
                            // The status is narrowed to one byte and sent as its hex text, so 3
                            // becomes "03".
                            executeResult[0] = (byte) transStatus;
                            onlineResults.setExecuteResult(ByteUtil.bytes2HexString(executeResult));
                            onlineResults.setAuthorizationResponseCode(ByteUtil.str2HexStr(onlineResult.getDE39()));
                            onlineResults.setAuthorizationIDResponse(ByteUtil.str2HexStr(onlineResult.getDE38()));
                            onlineResults.setAuthorizationData(ByteUtil.str2HexStr(onlineResult.getTag91Data()));
                            onlineResults.setScript(onlineResult.packScriptData());

                            // The same listener handles any callbacks raised while the online
                            // results are completed.
                            result = SDKInstance.mEmvCore.procContactlessTransOnlineResults(onlineResults, contactlessCallBack);

                            Logger.log("TransProcess", "TransProcess|procContactTransOnlineResults result: " + result);

                            // Any non-zero completion result ends with the same fixed code.
                            if (result == 0) {// OK
                                return 0;
                            }
                        }
                        return 67239960;
                    } else {

                        // paywave refund
                        if (kernalPath == 1 && transInfoBean.getTransType() == 9) {
                            Logger.log("TransProcess", "Alden TransProcess|procContactlessTransNoBlock:paywave refund ");

                            byte[] ScriptFlag = new byte[100];
                            int ScriptFlag_len[] = new int[1];
                            SDKInstance.mEmvCore.getTLV(0x9F27, ScriptFlag, ScriptFlag_len);
                            byte[] ScriptFlag2 = Arrays.copyOf(ScriptFlag, ScriptFlag_len[0]);


                            byte[] Script = new byte[100];
                            int Script_len[] = new int[1];
                            SDKInstance.mEmvCore.getTLV(0x9F6C, Script, Script_len);
                            byte[] Script2 = Arrays.copyOf(Script, Script_len[0]);

                            // A first byte of 0x00 in tag 9F27 sends the refund online. Any other
                            // value ends with 0 without an online call.
                            if (ScriptFlag2[0] == (byte) 0X00) {

                                // 在线回调
                                OnlineResult onlineResult = processInterface.processOnline();
                                Logger.log("Process.CALLBACK_ONLINE|processOnline : " + ByteUtil.bytes2HexString(onlineResult.getBytes()));
                                OnlineResults onlineResults = new OnlineResults();

                                int transStatus = onlineResult.getTransStatus();

                                // The online results are built the same way as in the 0x75 branch,
                                // except that tag 8A is not written first.
                                byte[] executeResult = new byte[1];
                                executeResult[0] = (byte) transStatus;
                                onlineResults.setExecuteResult(ByteUtil.bytes2HexString(executeResult));
                                onlineResults.setAuthorizationResponseCode(ByteUtil.str2HexStr(onlineResult.getDE39()));
                                onlineResults.setAuthorizationIDResponse(ByteUtil.str2HexStr(onlineResult.getDE38()));
                                onlineResults.setAuthorizationData(ByteUtil.str2HexStr(onlineResult.getTag91Data()));
                                onlineResults.setScript(onlineResult.packScriptData());

                                result = SDKInstance.mEmvCore.procContactlessTransOnlineResults(onlineResults, contactlessCallBack);

                                Logger.log("TransProcess", "TransProcess|procContactTransOnlineResults result: " + result);

                                if (result == 0) {// OK
                                    return 0;
                                }
                                return 67239960;

                            }

                            return 0;

                        } else {

                            // Results on the other paths are mapped through contactReturn.
                            return ReturnCodeUtil.contactReturn(result);
                        }


                    }
                }
            }
        } catch (RemoteException e) {
            // A RemoteException from any kernel call maps to one fixed code.
            e.printStackTrace();
            return 67240191;
        }
    }

}
