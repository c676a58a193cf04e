package com.ixritec.emvprocess;

import android.app.Activity;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import com.ixritec.emvprocess.bean.OnlineResult;
import com.ixritec.emvprocess.bean.PINSetting;
import com.ixritec.emvprocess.bean.PinPadConfig;
import com.ixritec.emvprocess.bean.TransInfoBean;
import com.ixritec.emvprocess.common.CommonException;
import com.ixritec.emvprocess.interfaces.ProcessInterface;
import com.ixritec.emvprocess.tlv.TlvUtil;
import com.ixritec.emvprocess.utils.ByteUtil;
import com.ixritec.emvprocess.utils.ReturnCodeUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import sdk4.jalrarix.libemvbinder.OnlineResults;

import jalrarix.sdk4.emv.ICallbackListener;
import jalrarix.sdk4.libbasebinder.HEX;

/**
 * Finishes a contactless transaction after the card has been read. Kernel callbacks (amount, AID
 * choice, PIN pad, online, advice) are answered through the caller's ProcessInterface, and the
 * kernel's result is turned into one int return code.
 */
public class TransProcess {

    private int[] results;

    private int transStatus = -1;
    private int kernalPath = -1;
    CountDownLatch pinLatch = null;

    private boolean isComplete = false;

    private ICallbackListener contactlessCallBack;
    private int CLResult = 0;

    /**
     * Returns 0 on success and a nonzero code otherwise. A null argument returns 67239952, but
     * only after the kernalPath 8 wait below has finished. Any exception thrown on the way is
     * turned into 67240191.
     */
    public int completeCLTransAsyncOnline(Activity activity, TransInfoBean transBean, ProcessInterface processInterface) {
        Logger.log("TransProcess", "completeCLTransAsyncOnline start  ");

        // For kernalPath 8 this releases whoever waits on pinLatch, then blocks the calling thread
        // before anything else runs.
        if (kernalPath == 8) {
            Logger.log("CountDownLatch 9");
            Logger.log("CountDownLatch 10");
            if (pinLatch != null) {
                pinLatch.countDown();
                Logger.log("CountDownLatch 11");
            }
            isComplete = true;
            // Polls every 100 ms and goes on only after another thread sets isComplete back to
            // false. Interrupts are logged and do not end the wait.
            while (isComplete) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if (activity == null || transBean == null || processInterface == null) {
            return 67239952;
        }
        // Every command that answers the kernel writes into the kernel-supplied outData and sets
        // outLen[0] to the byte count written. 2860 and 2840 set neither. The return value is 0
        // except for the PIN error codes passed back for 2830.
        contactlessCallBack = new ICallbackListener.Stub() {
            @Override
            public int emvCoreCallback(int command, byte[] inData, byte[] outData, int[] outLen) throws RemoteException {
                int result = 0;
                int[] pinResult = new int[]{0};
                Logger.log("TransProcess", "completeCLTransAsyncOnline start command " + command);
                Logger.log("TransProcess", "completeCLTransAsyncOnline start command:0x" + ByteUtil.intToHexString(command));
                Logger.log("TransProcess", "completeCLTransAsyncOnline inData = " + ByteUtil.bytes2HexString(inData));

                switch (command) {
                    case 2817:
                        String[] apps = getAidCandidateList(inData);
                        // Only the low 8 bits of the chosen index reach the kernel.
                        outData[0] = (byte) processInterface.processMutilAID(apps);
                        outLen[0] = 1;
                        break;
                    case 2819:
                        byte[] amountBytes = null;
                        if (transBean.transAmount != null) {
                            amountBytes = transBean.transAmount.getBytes();
                        } else {
                            // The amount is sent as the bytes of its string form in the platform
                            // default charset, so outData must be at least that long.
                            amountBytes = processInterface.setTransAmount().getBytes();
                        }
                        System.arraycopy(amountBytes, 0, outData, 0, amountBytes.length);
                        outLen[0] = amountBytes.length;
                        break;
                    case 2818:
                        // inData[0] selects the PIN pad step: 1 prepares the pad, 2 reports the
                        // digit count, 3 closes it. Each check is separate, so an unknown step
                        // writes nothing.
                        if (inData[0] == 1) {
                            processInterface.displayPINPAD();
                            PinPadConfig pinPadConfig = processInterface.getPINPADButton();
                            Logger.log("PIN_CMD_PREPARE inData:" + HEX.bytesToHex(inData));
                            byte timeOutSecond = inData[1];
                            byte mode = inData[2];
                            byte pinSpace = inData[3];
                            // The hint is bytes 4 to 13, ten bytes. If inData is shorter,
                            // copyOfRange pads with zeros, which decode as NUL characters in the
                            // hint.
                            byte[] pinBytes = Arrays.copyOfRange(inData, 4, 14);
                            String pinHint = new String(pinBytes);
                            processInterface.refreshPINPADLayout(timeOutSecond, mode, pinSpace, pinHint);

                            // The kernel receives the button coordinates in place of a status byte
                            // for the prepare step.
                            byte[] coordinate = getCoordinateFromButton(activity, pinPadConfig);
                            System.arraycopy(coordinate, 0, outData, 0, coordinate.length);
                            outLen[0] = coordinate.length;
                        }
                        if (inData[0] == 2) {
                            byte pinLen = inData[1];
                            processInterface.updatePINPAD(pinLen);
                            outData[0] = (byte) 0;
                            outLen[0] = 1;
                        }
                        if (inData[0] == 3) {
                            byte pinWrongTimes = 0;
                            byte ptc = 0;
                            byte resLen = 0;
                            byte[] resultData = null;
                            pinWrongTimes = inData[1];
                            // The PTC and result data are read only when pinWrongTimes is 0 and
                            // the PTC is nonzero. Otherwise pinPadResult gets 0, 0 and null.
                            if (pinWrongTimes == 0) {
                                ptc = inData[2];
                                if (ptc != 0) {
                                    resLen = inData[3];
                                    // resLen is a signed byte, so only lengths 0 to 127 give a
                                    // valid range. inData must hold 4 + resLen bytes or the copy
                                    // is zero-padded.
                                    resultData = Arrays.copyOfRange(inData, 4, 4 + resLen);
                                }
                            }
                            processInterface.dismissPINPAD();
                            processInterface.pinPadResult(pinWrongTimes, ptc, resLen, resultData);
                            outData[0] = (byte) 0;
                            outLen[0] = 1;
                        }
                        break;
                    case 2830:
                        PINSetting configSetting = processInterface.ConfigTransTPK();
                        // The setting from ConfigTransTPK wins. The bean's setting is used only
                        // when ConfigTransTPK returns null.
                        PINSetting pinSetting = configSetting == null && transBean.getPinSetting() != null
                                ? transBean.getPinSetting() : configSetting;
                        // The nested callback repeats the 2818 pad steps. Any error it records in
                        // pinResult is seen by the check after the switch only if that callback
                        // has already run by then.
                        Acquirer.getInstance().startPINInput(pinSetting, new jalrarix.sdk4.base.ICallbackListener.Stub() {
                            @Override
                            public int emvCoreCallback(int pinCommand, byte[] pinInData, byte[] pinOutData, int[] pinOutLen)
                                    throws RemoteException {
                                if (pinInData[0] == 1) {
                                    processInterface.displayPINPAD();
                                    PinPadConfig pinPadButton = processInterface.getPINPADButton();
                                    Logger.log("PIN_CMD_PREPARE inData:" + HEX.bytesToHex(pinInData));
                                    byte pinTimeOutSecond = pinInData[1];
                                    byte pinMode = pinInData[2];
                                    byte pinPadSpace = pinInData[3];
                                    byte[] pinHintBytes = Arrays.copyOfRange(pinInData, 4, 14);
                                    String pinPadHint = new String(pinHintBytes);
                                    processInterface.refreshPINPADLayout(pinTimeOutSecond, pinMode, pinPadSpace, pinPadHint);

                                    byte[] pinCoordinate = getCoordinateFromButton(activity, pinPadButton);
                                    System.arraycopy(pinCoordinate, 0, pinOutData, 0, pinCoordinate.length);
                                    pinOutLen[0] = pinCoordinate.length;
                                }
                                if (pinInData[0] == 2) {
                                    processInterface.updatePINPAD(pinInData[1]);
                                    pinOutData[0] = (byte) 0;
                                    pinOutLen[0] = 1;
                                }
                                if (pinInData[0] == 3) {
                                    byte pinRet = 0;
                                    byte pinPtc = 0;
                                    byte pinResLen = 0;
                                    byte[] pinResultData = null;
                                    pinRet = pinInData[1];
                                    if (pinRet == 0) {
                                        pinPtc = pinInData[2];
                                        if (pinPtc != 0) {
                                            pinResLen = pinInData[3];
                                            pinResultData = Arrays.copyOfRange(pinInData, 4, 4 + pinResLen);
                                        }
                                    }
                                    processInterface.dismissPINPAD();
                                    processInterface.pinPadResult(pinRet, pinPtc, pinResLen, pinResultData);
                                    // PIN entry errors that are handed back to the kernel
                                    if (pinRet == -14 || pinRet == -4 || pinRet == -10 || pinRet == -7 || pinRet == -5) {
                                        // The nested callback returns this code itself, and the
                                        // outer callback returns it too for command 2830.
                                        pinResult[0] = pinRet;
                                    }
                                    pinOutData[0] = (byte) 0;
                                    pinOutLen[0] = 1;
                                }
                                Logger.log("PIN_stop pinResult:" + pinResult[0]);
                                return pinResult[0];
                            }
                        });
                        break;
                    case 2821:
                        // CL special process
                        byte[] tagTLV56Data = new byte[100];
                        int[] len1 = new int[1];
                        byte[] tagTLV57Data = new byte[100];
                        int[] len2 = new int[1];
                        byte[] EMV_9F6B_Data = new byte[100];
                        int[] len3 = new int[1];
                        SDKInstance.mEmvCore.getTLV(0x56, tagTLV56Data, len1);
                        tagTLV56Data = Arrays.copyOf(tagTLV56Data, len1[0]);
                        Logger.log("TransProcess|getTLV|TAG56_0 length: " + tagTLV56Data.length);
                        SDKInstance.mEmvCore.getTLV(0x57, tagTLV57Data, len2);
                        tagTLV57Data = Arrays.copyOf(tagTLV57Data, len2[0]);
                        Logger.log("TransProcess|getTLV|TAG57_0 length: " + tagTLV57Data.length);
                        SDKInstance.mEmvCore.getTLV(0x9F6B, EMV_9F6B_Data, len3);
                        byte[] tagEMV9F6BData = Arrays.copyOf(EMV_9F6B_Data, len3[0]);
                        Logger.log("TransProcess|getTLV|TAG9F6B_0 length: " + tagEMV9F6BData.length);

                        // For kernalPath 5 tags 56 and 57 are overwritten from the track data.
                        // Each tag is replaced only when its getMagTrackData_MC call returns 0.
                        if (kernalPath == 5) {
                            // set tag-56 && tag-57 from the mag stripe track data
                            byte[] magData = new byte[100];
                            int[] leftLength = new int[1];
                            int magRes = SDKInstance.mEmvCore.getMagTrackData_MC(0x01, magData, leftLength);
                            if (magRes == 0) {//check 56
                                SDKInstance.mEmvCore.getTLV(0x56, tagTLV56Data, len1);
                                // Read again only so the length before overwriting appears in the
                                // log.
                                byte[] nonTagTLV56Data = Arrays.copyOf(tagTLV56Data, len1[0]);
                                Logger.log("TransProcess|getTLV|TAG56_1 length: " + nonTagTLV56Data.length);

                                magData = Arrays.copyOf(magData, leftLength[0]);
                                Logger.log("Process.PATH_MAG|tagTLV56Data length: " + magData.length);
                                // Track 1 data is stored as returned, without conversion.
                                int resSetTag56 = SDKInstance.mEmvCore.setTLV(0x56, magData);

                                Logger.log("TransProcess| resSetTag56 : " + resSetTag56);
                            }
                            magData = new byte[100];
                            leftLength = new int[1];
                            magRes = SDKInstance.mEmvCore.getMagTrackData_MC(0x02, magData, leftLength);
                            if (magRes == 0) {//check 57
                                SDKInstance.mEmvCore.getTLV(0x57, tagTLV57Data, len2);
                                byte[] nonTagTLV57Data = Arrays.copyOf(tagTLV57Data, len2[0]);
                                Logger.log("TransProcess|getTLV|TAG57_1 length: " + nonTagTLV57Data.length);

                                magData = Arrays.copyOf(magData, leftLength[0]);
                                String str57 = new String(magData);
                                Logger.log("Process.PATH_MAG|tagTLV57Data length: " + magData.length);

                                // Track 2 comes back as hex text and is packed to bytes before
                                // storing. For example, the text "5413" becomes the two bytes 0x54
                                // 0x13.
                                byte[] saveTag57 = HEX.hexToBytes(str57);
                                int resSetTag57 = SDKInstance.mEmvCore.setTLV(0x57, saveTag57);

                                Logger.log("TransProcess| resSetTag57 : " + resSetTag57);
                            }
                        }

                        // These final reads only log the lengths the kernel now holds before going
                        // online.
                        byte[] finalTag56Data = new byte[100];
                        int[] finalLen56 = new int[1];
                        SDKInstance.mEmvCore.getTLV(0x56, finalTag56Data, finalLen56);
                        Logger.log("TransProcess|getTLV|TAG56_2 length: " + finalLen56[0]);
                        byte[] finalTag57Data = new byte[100];
                        int[] finalLen57 = new int[1];
                        SDKInstance.mEmvCore.getTLV(0x57, finalTag57Data, finalLen57);
                        Logger.log("TransProcess|getTLV|TAG57_2 length: " + finalLen57[0]);

                        OnlineResult onlineResult = processInterface.processOnline();

                        byte[] returnBytes = onlineResult.getBytes();
                        // The status of the online reply is kept in the field as well as sent back
                        // to the kernel in returnBytes.
                        transStatus = onlineResult.getTransStatus();
                        Logger.log("Process.CALLBACK_ONLINE|returnBytes : " + ByteUtil.bytes2HexString(returnBytes));

                        // outData must be large enough for the whole packed online reply.
                        System.arraycopy(returnBytes, 0, outData, 0, returnBytes.length);
                        outLen[0] = returnBytes.length;
                        break;
                    case 2822:
                        processInterface.processAdvice(inData);
                        outData[0] = (byte) 0;
                        outLen[0] = 1;
                        break;
                    case 2823:
                        processInterface.displayOfflinePinVerifyResult();
                        outData[0] = (byte) 0;
                        outLen[0] = 1;
                        break;
                    case 2860:
                        processInterface.onUIDisplay(1);
                        break;
                    case 2840:
                        //-------cl kernal callback----------
                        Logger.log("TransProcess", "amex callback 0x0b18");

                        processInterface.onAmexOutCome(inData);
                        Map<String, String> tlvOutcome = null;
                        try {
                            // A parse failure is only logged. onAmexOutCome has already been given
                            // the raw data.
                            tlvOutcome = TlvUtil.unPack(inData);
                            String dF8116 = tlvOutcome.get("DF8116");
                            String dF8129 = tlvOutcome.get("DF8129");
                            Logger.log("TransProcess", "amex tlvOutcome DF8116" + dF8116);
                            Logger.log("TransProcess", "amex tlvOutcome DF8129" + dF8129);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Only these five PIN codes are passed back as the callback's return value. Any
                // other PIN outcome still returns 0.
                if (command == 2830) {
                    if (pinResult[0] == -14
                            || pinResult[0] == -4
                            || pinResult[0] == -10
                            || pinResult[0] == -7
                            || pinResult[0] == -5) {
                        result = pinResult[0];
                    }
                }

                Log.e("emvCoreCallback ", "end resultCallBack : " + result);
                return result;
            }
        };
        try {
            int result = 0;
            // Every named path shows the PAN and hands off to tranAsyncOnline with CLResult. Only
            // the default path configures the PIN, authenticates the card and drives the kernel
            // here.
            switch (kernalPath) {
                case 8:
                    Logger.log("TransProcess", "procContactlessTransNoBlock_DPAS: " + result);
                {
                    String pan = "";
                    try {
                        pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                    } catch (CommonException e) {
                        e.printStackTrace();
                        return e.code;
                    }
                    processInterface.displayPan(pan);

                    return tranAsyncOnline(CLResult, kernalPath, processInterface);
                }

                case 13:
                    Log.d("TransProcess", "procContactlessTransNoBlock_MIR: " + result);
                {
                    String pan = "";
                    try {
                        pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                    } catch (CommonException e) {
                        e.printStackTrace();
                        return e.code;
                    }
                    processInterface.displayPan(pan);

                    return tranAsyncOnline(CLResult, kernalPath, processInterface);
                }

                case 12: {
                    Log.d("TransProcess", "procContactlessTransNoBlock_PURE: " + result);
                    String pan = "";
                    try {
                        pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                    } catch (CommonException e) {
                        e.printStackTrace();
                        return e.code;
                    }
                    processInterface.displayPan(pan);

                    return tranAsyncOnline(CLResult, kernalPath, processInterface);
                }

                case 2:
                    Log.d("TransProcess", "procContectlessTransNoBlock_JCB: " + result);
                {
                    String pan = "";
                    try {
                        pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                    } catch (CommonException e) {
                        e.printStackTrace();
                        return e.code;
                    }
                    processInterface.displayPan(pan);

                    return tranAsyncOnline(CLResult, kernalPath, processInterface);
                }

                case 15:
                    Log.d("TransProcess", "procContectlessTransNoBlock_RuPay: " + result);
                {
                    String pan = "";
                    try {
                        pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                    } catch (CommonException e) {
                        e.printStackTrace();
                        return e.code;
                    }
                    processInterface.displayPan(pan);

                    return tranAsyncOnline(CLResult, kernalPath, processInterface);
                }

                case 7:
                case 10:
                    Logger.log("TransProcess", "procContactlessTransNoBlock_AMEX: " + result);
                {
                    String pan = "";
                    try {
                        pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                    } catch (CommonException e) {
                        e.printStackTrace();
                        return e.code;
                    }

                    Logger.log("completeCLTransAsyncOnline", "pan length " + (pan == null ? 0 : pan.length()));
                    processInterface.displayPan(pan);

                    return tranAsyncOnline(CLResult, kernalPath, processInterface);
                }

                default: {
                    String pan = "";
                    try {
                        pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                    } catch (CommonException e) {
                        e.printStackTrace();
                        return e.code;
                    }
                    processInterface.displayPan(pan);

                    // Same precedence as command 2830: the ConfigTransTPK setting first, then the
                    // bean's setting, and no call at all when both are null.
                    PINSetting pinSetting = processInterface.ConfigTransTPK();
                    if (pinSetting != null) {
                        Acquirer.getInstance().configEMVPINSetting(pinSetting);
                    } else {
                        if (transBean.getPinSetting() != null)
                            Acquirer.getInstance().configEMVPINSetting(transBean.getPinSetting());
                    }

                    Logger.log("TransProcess", "kernalPath: " + kernalPath);
                    // 进行读卡认证
                    if (SDKInstance.mEmvCore.cardAuth() == -24 && kernalPath == 1)
                        return 67239940;

                    int resultCode = SDKInstance.mEmvCore.procContactlessTransNoBlock(contactlessCallBack);
                    Logger.log("TransProcess", "TransProcess|procContactlessTransNoBlock:" + resultCode);
                    // 117 is the kernel result that leads to online processing and a second kernel
                    // pass with the host reply.
                    if (resultCode == 117) {
                        OnlineResult onlineResult = processInterface.processOnline();
                        Logger.log("Process.CALLBACK_ONLINE|processOnline : " + ByteUtil.bytes2HexString(onlineResult.getBytes()));

                        OnlineResults onlineResults = new OnlineResults();
                        int transStatus = onlineResult.getTransStatus();
                        if (onlineResult != null) {
                            // For kernalPath 5, 6 and 11, tag 8A is set before the second pass.
                            // Status 1 stores "Z3". Statuses 0 and 3 store DE39 when it is not
                            // empty. Any other status leaves 8A as it is.
                            if (kernalPath == 5 || kernalPath == 6 || kernalPath == 11) {
                                switch (onlineResult.getTransStatus()) {
                                    case 1:
                                        int result81 = SDKInstance.mEmvCore.setTLV(0x8A, ByteUtil.str2HexStr2Byte("Z3"));
                                        Logger.log("TransProcess", "setTLV 8A result: " + result81);
                                        break;
                                    case 0:
                                    case 3:
                                        if (!TextUtils.isEmpty(onlineResult.getDE39())) {
                                            int resultT8A = SDKInstance.mEmvCore.setTLV(0x8A, ByteUtil.str2HexStr2Byte(onlineResult.getDE39()));
                                            Logger.log("TransProcess", "setTLV 8A result: " + resultT8A);
                                        }
                                        break;
                                }
                            }

                            // The status goes to the kernel as one byte in hex. For example,
                            // status 3 becomes "03", and only the low 8 bits are kept.
                            onlineResults.setExecuteResult(ByteUtil.bytes2HexString(new byte[]{(byte) transStatus}));
                            onlineResults.setAuthorizationResponseCode(ByteUtil.str2HexStr(onlineResult.getDE39()));
                            onlineResults.setAuthorizationIDResponse(ByteUtil.str2HexStr(onlineResult.getDE38()));
                            onlineResults.setAuthorizationData(ByteUtil.str2HexStr(onlineResult.getTag91Data()));
                            onlineResults.setScript(onlineResult.packScriptData());
                            // The same contactlessCallBack serves the second pass, so its commands
                            // may fire again.
                            int resultCode2 = SDKInstance.mEmvCore.procContactlessTransOnlineResults(onlineResults, contactlessCallBack);
                            Logger.log("TransProcess", "TransProcess|procContactTransOnlineResults result: " + resultCode2);
                            if (resultCode2 == 0) {
                                return 0;
                            }
                        }
                        // Reached whenever the second kernel pass returns anything but 0.
                        return 67239960;
                    } else if (kernalPath == 1 && transBean.getTransType() == 9) {
                        Logger.log("TransProcess", "Yoron TransProcess|procContactlessTransNoBlock:paywave refund ");
                        byte[] tag_9f27 = new byte[100];
                        int[] len_1 = new int[1];
                        SDKInstance.mEmvCore.getTLV(0x9F27, tag_9f27, len_1);
                        tag_9f27 = Arrays.copyOf(tag_9f27, len_1[0]);

                        byte[] tag_9f6c = new byte[100];
                        int[] len_2 = new int[1];
                        SDKInstance.mEmvCore.getTLV(0x9F6C, tag_9f6c, len_2);
                        tag_9f6c = Arrays.copyOf(tag_9f6c, len_2[0]);

                        // An empty 9F27 makes this index throw, and the outer catch turns that
                        // into 67240191.
                        if (tag_9f27[0] == 0) {
                            OnlineResult onlineResult = processInterface.processOnline();
                            Logger.log("Process.CALLBACK_ONLINE|processOnline : " + ByteUtil.bytes2HexString(onlineResult.getBytes()));
                            OnlineResults onlineResults = new OnlineResults();
                            int transStatus = onlineResult.getTransStatus();
                            if (onlineResult != null) {
                                onlineResults.setExecuteResult(ByteUtil.bytes2HexString(new byte[]{(byte) transStatus}));
                                onlineResults.setAuthorizationResponseCode(ByteUtil.str2HexStr(onlineResult.getDE39()));
                                onlineResults.setAuthorizationIDResponse(ByteUtil.str2HexStr(onlineResult.getDE38()));
                                onlineResults.setAuthorizationData(ByteUtil.str2HexStr(onlineResult.getTag91Data()));
                                onlineResults.setScript(onlineResult.packScriptData());
                                int resultCode2 = SDKInstance.mEmvCore.procContactlessTransOnlineResults(onlineResults, contactlessCallBack);
                                Logger.log("TransProcess", "TransProcess|procContactTransOnlineResults result: " + resultCode2);
                                if (resultCode2 == 0) {
                                    return 0;
                                }
                            }
                            return 67239960;
                        }
                        // A nonzero first byte of 9F27 ends the transaction here with 0 and no
                        // online step.
                        return 0;
                    }
                    // Every other kernel result is mapped through ReturnCodeUtil.contactReturn,
                    // including results from kernalPath 1 with other trans types.
                    return ReturnCodeUtil.contactReturn(resultCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Covers RemoteException from the kernel calls as well as runtime errors from parsing
            // callback data.
            return 67240191;
        }
    }


}
