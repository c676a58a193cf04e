package com.ixritec.emvprocess;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.RemoteException;
import android.util.Log;
import com.ixritec.emvprocess.bean.OnlineResult;
import com.ixritec.emvprocess.bean.PINSetting;
import com.ixritec.emvprocess.bean.PinPadConfig;
import com.ixritec.emvprocess.bean.TerminalSetting;
import com.ixritec.emvprocess.bean.TransInfoBean;
import com.ixritec.emvprocess.interfaces.ProcessInterface;
import com.ixritec.emvprocess.tlv.TlvUtil;
import com.ixritec.emvprocess.utils.ByteUtil;
import com.ixritec.emvprocess.utils.ReturnCodeUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import sdk4.jalrarix.libemvbinder.EmvParam;

import jalrarix.sdk4.emv.ICallbackListener;
import jalrarix.sdk4.libbasebinder.HEX;

/**
 * Drives one contactless transaction through SDKInstance.mEmvCore and answers the kernel's
 * callbacks through a ProcessInterface. Each start call overwrites the callback, the path and the
 * latches, so an instance carries the state of the latest call only.
 */
public class TransProcess {

    /**
     * Set only from the online result in callback 0x0B05; it stays -1 until that callback runs.
     */
    private int transStatus = -1;
    /**
     * Assigned only after appSel returns. Callbacks fired during preProcessForContactless or
     * appSel still see the earlier value, which is -1 on first use.
     */
    private int kernalPath = -1;
    private ICallbackListener contactlessCallBack;
    private int transType;
    /**
     * Handshake for path 8. The starting thread waits on startLatch until callback 0x0B0E counts
     * it down. That callback thread then blocks on pinLatch until it is counted down.
     */
    CountDownLatch startLatch = null;
    CountDownLatch pinLatch = null;
    /**
     * Three core threads, five at most, and a queue bound of 10. Once 5 tasks are running and 10
     * are queued, execute throws RejectedExecutionException under the default policy.
     */
    final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(3, 5, 1L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(10));
    /**
     * Result of the path-specific processing call. For path 8 it is appSel's result, which is 0
     * here because preResult is not reassigned on that branch.
     */
    private int CLResult = 0;

    /**
     * Returns 0 once path processing has been started, or once readAppData succeeds. Returns a
     * distinct non-zero code for a null argument, a missing terminal setting, a null EmvParam, a
     * failed pre-process, a failed readAppData or a RemoteException. An appSel failure is mapped
     * per path by ReturnCodeUtil.
     */
    public int startCLTransAsyncOnline(final Activity context,
                                       final TransInfoBean transInfoBean,
                                       final ProcessInterface processInterface) {
        Logger.log("TransProcess", "startCLTransAsyncOnline start  ");

        // Any null argument returns before the kernel is touched.
        if (context == null || transInfoBean == null || processInterface == null) {
            return 67239952;
        }

        // One listener serves every kernel call below and dispatches on command. A branch that
        // answers writes into outData and sets outLen[0] to the byte count. The return value is 0
        // unless a PIN failure code is carried back.
        contactlessCallBack = new ICallbackListener.Stub() {

            @Override
            public int emvCoreCallback(int command, byte[] inData, byte[] outData, int[] outLen) throws RemoteException {
                int transResult = 0;
                // filled in by the PIN input listener
                final int[] resultCallBack = {0};
                Logger.log("TransProcess", "startCLTransAsyncOnline start command " + command);
                Logger.log("TransProcess", "startCLTransAsyncOnline start command:0x" + ByteUtil.intToHexString(command));
                Logger.log("TransProcess", "startCLTransAsyncOnline inData = " + ByteUtil.bytes2HexString(inData));
                switch (command) {
                    case 0x0B03: {
                        byte[] amountBytes;
                        // The bean's amount wins, and the interface is asked only when the bean
                        // has none. outData must hold the whole string's bytes, or arraycopy
                        // throws.
                        if (transInfoBean.transAmount != null) {
                            amountBytes = transInfoBean.transAmount.getBytes();
                        } else {
                            amountBytes = processInterface.setTransAmount().getBytes();
                        }
                        System.arraycopy(amountBytes, 0, outData, 0, amountBytes.length);
                        outLen[0] = amountBytes.length;
                        break;
                    }
                    case 0x0B01: {
                        String[] AidName = getAidCandidateList(inData);
                        // Only the low 8 bits of the chosen index reach the kernel.
                        outData[0] = (byte) processInterface.processMutilAID(AidName);
                        outLen[0] = 1;
                        break;
                    }
                    case 0x0B02: {
                        // inData[0] is the PIN stage: 1 prepares the pad, 2 updates a digit, 3
                        // finishes. The three checks exclude each other.
                        if (inData[0] == 1) {
                            processInterface.displayPINPAD();
                            PinPadConfig pinPadConfig = processInterface.getPINPADButton();
                            Logger.log("PIN_CMD_PREPARE inData:" + HEX.bytesToHex(inData));
                            // pin商户信息
                            byte first = inData[1];
                            byte pin_digit_min = inData[2];
                            byte pin_digit_max = inData[3];
                            // Bytes 4 to 13 (10 bytes) form the pad name. If inData is shorter
                            // than 14, copyOfRange pads with zero bytes, so the name can end in
                            // NULs.
                            byte[] tmp_pins = Arrays.copyOfRange(inData, 4, 14);
                            String pinpadName = new String(tmp_pins);
                            processInterface.refreshPINPADLayout(first, pin_digit_min, pin_digit_max, pinpadName);
                            // 将按钮坐标传给地
                            byte[] coordinateFromButton = getCoordinateFromButton(context, pinPadConfig);
                            System.arraycopy(coordinateFromButton, 0, outData, 0, coordinateFromButton.length);
                            outLen[0] = coordinateFromButton.length;
                        }
                        if (inData[0] == 2) {
                            byte digit_info = inData[1];
                            processInterface.updatePINPAD(digit_info);
                            outData[0] = (byte) 0;
                            outLen[0] = 1;
                        }
                        if (inData[0] == 3) {
                            byte ready_is_ok = inData[1];
                            byte retry_time = 0;
                            byte pin_length = 0;
                            byte[] tmp_pin = null;
                            // Retry count and PIN are read only when ready_is_ok is 0. A retry
                            // count of 0 leaves pin_length 0 and tmp_pin null. For example,
                            // pin_length 4 copies inData[4..7].
                            if (ready_is_ok == 0) {
                                retry_time = inData[2];
                                if (retry_time != 0) {
                                    pin_length = inData[3];
                                    tmp_pin = Arrays.copyOfRange(inData, 4, 4 + pin_length);
                                }
                            }
                            // The pad is dismissed before the result is reported.
                            processInterface.dismissPINPAD();
                            processInterface.pinPadResult(ready_is_ok, retry_time, pin_length, tmp_pin);
                            outData[0] = (byte) 0;
                            outLen[0] = 1;
                        }
                        break;
                    }
                    case 0x0B05: {
                        // Each tag is read into a 100-byte buffer and trimmed to the length the
                        // kernel reports. These first reads come before any path-5 rewrite.
                        byte[] TAG56_0 = new byte[100];
                        int[] nTAG56Len_0 = new int[1];
                        byte[] TAG57_0 = new byte[100];
                        int[] nTAG57Len_0 = new int[1];
                        byte[] TAG9F6B_0 = new byte[100];
                        int[] nTAG9F6BLen_0 = new int[1];
                        SDKInstance.mEmvCore.getTLV(0x56, TAG56_0, nTAG56Len_0);
                        byte[] TAG56_0_Data = Arrays.copyOf(TAG56_0, nTAG56Len_0[0]);
                        Logger.log("TransProcess|getTLV|TAG56_0 length: " + TAG56_0_Data.length);

                        SDKInstance.mEmvCore.getTLV(0x57, TAG57_0, nTAG57Len_0);
                        byte[] TAG57_0_Data = Arrays.copyOf(TAG57_0, nTAG57Len_0[0]);
                        Logger.log("TransProcess|getTLV|TAG57_0 length: " + TAG57_0_Data.length);

                        SDKInstance.mEmvCore.getTLV(0x9F6B, TAG9F6B_0, nTAG9F6BLen_0);
                        byte[] TAG9F6B_0_Data = Arrays.copyOf(TAG9F6B_0, nTAG9F6BLen_0[0]);
                        Logger.log("TransProcess|getTLV|TAG9F6B_0: " + HEX.bytesToHex(TAG9F6B_0_Data));

                        // mag-stripe path: replace tags 56 and 57 with the track data
                        if (kernalPath == 5) {
                            byte[] tagTLV56Data = new byte[100];
                            int[] OutLength56 = new int[1];
                            // Selector 0x01 yields data for tag 56 and 0x02 for tag 57. A tag is
                            // replaced only when its getMagTrackData_MC call returns 0; otherwise
                            // the card's value stays.
                            int resT56 = SDKInstance.mEmvCore.getMagTrackData_MC(0x01, tagTLV56Data, OutLength56);
                            if (resT56 == 0) {
                                SDKInstance.mEmvCore.getTLV(0x56, TAG56_0_Data, nTAG56Len_0);
                                byte[] TAG56_Data_ = Arrays.copyOf(TAG56_0_Data, nTAG56Len_0[0]);
                                Logger.log("TransProcess|getTLV|TAG56_1 length: " + TAG56_Data_.length);

                                Logger.log("Process.PATH_MAG|tagTLV56Data length : " + OutLength56[0]);
                                int resSetTag56 = SDKInstance.mEmvCore.setTLV(0x56, Arrays.copyOf(tagTLV56Data, OutLength56[0]));
                                Logger.log("TransProcess| resSetTag56 : " + resSetTag56);
                            }

                            byte[] tagTLV57Data = new byte[100];
                            int[] OutLength57 = new int[1];
                            int resT57 = SDKInstance.mEmvCore.getMagTrackData_MC(0x02, tagTLV57Data, OutLength57);
                            if (resT57 == 0) {
                                SDKInstance.mEmvCore.getTLV(0x57, TAG57_0_Data, nTAG57Len_0);
                                byte[] TAG57_Data_ = Arrays.copyOf(TAG57_0_Data, nTAG57Len_0[0]);
                                Logger.log("TransProcess|getTLV|TAG57_1 length: " + TAG57_Data_.length);
                                // Tag 57 data arrives as hex text, so it is decoded with
                                // HEX.hexToBytes before setTLV. Tag 56 is stored exactly as
                                // returned.
                                byte[] tGet57Data = Arrays.copyOf(tagTLV57Data, OutLength57[0]);
                                String track2str = new String(tGet57Data);
                                Logger.log("Process.PATH_MAG|tagTLV57Data length : " + tGet57Data.length);
                                Logger.log("TransProcess| resSetTag57 : " + SDKInstance.mEmvCore.setTLV(0x57, HEX.hexToBytes(track2str)));
                            }
                        }

                        // Re-read after the possible replacement, so the logged lengths match what
                        // the online step sees.
                        byte[] TAG56_2 = new byte[100];
                        int[] nTAG56Len_2 = new int[1];
                        SDKInstance.mEmvCore.getTLV(0x56, TAG56_2, nTAG56Len_2);
                        byte[] TAG56_2_Data = Arrays.copyOf(TAG56_2, nTAG56Len_2[0]);
                        Logger.log("TransProcess|getTLV|TAG56_2 length: " + TAG56_2_Data.length);
                        byte[] TAG57_2 = new byte[100];
                        int[] nTAG57Len_2 = new int[1];
                        SDKInstance.mEmvCore.getTLV(0x57, TAG57_2, nTAG57Len_2);
                        byte[] TAG57_2_Data = Arrays.copyOf(TAG57_2, nTAG57Len_2[0]);
                        Logger.log("TransProcess|getTLV|TAG57_2 length: " + TAG57_2_Data.length);
                        // Runs synchronously on the callback thread. Its bytes go back to the
                        // kernel, and its status is kept in transStatus.
                        OnlineResult result = processInterface.processOnline();
                        byte[] returnBytes = result.getBytes();
                        transStatus = result.getTransStatus();
                        Logger.log("Process.CALLBACK_ONLINE|returnBytes : " + ByteUtil.bytes2HexString(returnBytes));
                        System.arraycopy(returnBytes, 0, outData, 0, returnBytes.length);
                        outLen[0] = returnBytes.length;
                        break;
                    }
                    case 0x0B06: {
                        processInterface.processAdvice(inData);
                        outData[0] = (byte) 0;
                        outLen[0] = 1;
                        break;
                    }
                    case 0x0B07: {
                        processInterface.displayOfflinePinVerifyResult();
                        outData[0] = (byte) 0;
                        outLen[0] = 1;
                        break;
                    }
                    case 0x0B18: {
                        Logger.log("TransProcess", "amex callback 0x0b18");
                        processInterface.onAmexOutCome(inData);
                        try {
                            // DF8116 and DF8129 are only logged. The outcome has already gone to
                            // onAmexOutCome, so a parse failure is printed and otherwise ignored.
                            Map<String, String> stringStringMap = TlvUtil.unPack(inData);
                            String TAG_DF8116 = stringStringMap.get("DF8116");
                            String TAG_DF8129 = stringStringMap.get("DF8129");
                            Logger.log("TransProcess", "amex tlvOutcome DF8116" + TAG_DF8116);
                            Logger.log("TransProcess", "amex tlvOutcome DF8129" + TAG_DF8129);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 0x0B2C: {
                        // Writes nothing to outData.
                        processInterface.onUIDisplay(1);
                        break;
                    }
                    case 0x0B0E: {
                        // on the Discover path, release the starting thread and wait until PIN entry may go on
                        if (kernalPath == 8) {
                            Logger.log("CountDownLatch 4");
                            // Created before startLatch is released, so pinLatch is already
                            // non-null when the starting thread resumes.
                            pinLatch = new CountDownLatch(1);
                            if (startLatch != null) {
                                Logger.log("CountDownLatch 5");
                                startLatch.countDown();
                                Logger.log("CountDownLatch 6");
                            }
                            try {
                                Logger.log("CountDownLatch 7");
                                pinLatch.await();
                                Logger.log("CountDownLatch 8");
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Settings from the interface take priority. The bean's settings are used
                        // only when the interface returns null, and both may be null.
                        PINSetting pinSetting = processInterface.ConfigTransTPK();
                        if (pinSetting == null && transInfoBean.getPinSetting() != null) {
                            pinSetting = transInfoBean.getPinSetting();
                        }
                        // Handles the same three PIN stages as 0x0B02, but also records certain
                        // failure codes for the outer callback to return.
                        jalrarix.sdk4.base.ICallbackListener pinListener = new jalrarix.sdk4.base.ICallbackListener.Stub() {

                            @Override
                            public int emvCoreCallback(int command, byte[] inData, byte[] outData, int[] outLen) throws RemoteException {
                                if (inData[0] == 1) {
                                    processInterface.displayPINPAD();
                                    PinPadConfig pinPadConfig = processInterface.getPINPADButton();
                                    Logger.log("PIN_CMD_PREPARE inData:" + HEX.bytesToHex(inData));
                                    // pin商户信息
                                    byte first = inData[1];
                                    byte pin_digit_min = inData[2];
                                    byte pin_digit_max = inData[3];
                                    byte[] tmp_pins = Arrays.copyOfRange(inData, 4, 14);
                                    String pinpadName = new String(tmp_pins);
                                    processInterface.refreshPINPADLayout(first, pin_digit_min, pin_digit_max, pinpadName);
                                    // 将按钮坐标传给地
                                    byte[] coordinateFromButton = getCoordinateFromButton(context, pinPadConfig);
                                    System.arraycopy(coordinateFromButton, 0, outData, 0, coordinateFromButton.length);
                                    outLen[0] = coordinateFromButton.length;
                                }
                                if (inData[0] == 2) {
                                    byte digit_info = inData[1];
                                    processInterface.updatePINPAD(digit_info);
                                    outData[0] = (byte) 0;
                                    outLen[0] = 1;
                                }
                                if (inData[0] == 3) {
                                    byte ready_is_ok = inData[1];
                                    byte retry_time = 0;
                                    byte pin_length = 0;
                                    byte[] tmp_pin = null;
                                    if (ready_is_ok == 0) {
                                        retry_time = inData[2];
                                        if (retry_time != 0) {
                                            pin_length = inData[3];
                                            tmp_pin = Arrays.copyOfRange(inData, 4, 4 + pin_length);
                                        }
                                    }
                                    processInterface.dismissPINPAD();
                                    processInterface.pinPadResult(ready_is_ok, retry_time, pin_length, tmp_pin);
                                    // Only these five codes are kept; any other result leaves
                                    // resultCallBack at 0.
                                    if (ready_is_ok == -14 || ready_is_ok == -4 || ready_is_ok == -10
                                            || ready_is_ok == -7 || ready_is_ok == -5) {
                                        resultCallBack[0] = ready_is_ok;
                                    }
                                    outData[0] = (byte) 0;
                                    outLen[0] = 1;
                                }
                                Logger.log("PIN_stop pinResult:" + resultCallBack[0]);
                                return resultCallBack[0];
                            }
                        };

                        // resultCallBack carries a failure back only if this listener has run by
                        // the time startPINInput returns.
                        Acquirer.getInstance().startPINInput(pinSetting, pinListener);
                        break;
                    }
                    default:
                        break;
                }
                // Passes one of the five PIN failure codes back to the kernel; in every other case
                // the callback returns 0.
                if (command == 0x0B0E) {
                    int pinResult = resultCallBack[0];
                    if (pinResult == -14 || pinResult == -4 || pinResult == -10 || pinResult == -7 || pinResult == -5) {
                        transResult = pinResult;
                    }
                }
                Log.e("emvCoreCallback ", "end resultCallBack : " + transResult);
                return transResult;
            }
        };


        try {
            // transInit must come first. Each loadData_MC call gets its item's byte length:
            // "5F2000" decodes to 3 bytes and "8A00" to 2.
            SDKInstance.mEmvCore.transInit();
            Logger.log("TransProcess", "startCLTransAsyncOnline  transInit ");
            byte[] setCapData = HEX.hexToBytes("5F2000");
            byte[] setIFD = HEX.hexToBytes("8A00");
            SDKInstance.mEmvCore.loadData_MC(setCapData, 3);
            SDKInstance.mEmvCore.loadData_MC(setIFD, 2);
            TerminalSetting terminalSetting = transInfoBean.getTerminalSetting();
            Logger.log("TransProcess", "startCLTransAsyncOnline  getTerminalSetting ");
            // Checked after init and loads, so the kernel is already initialised when this error
            // is returned.
            if (terminalSetting == null) {
                return 67239953;
            }
            EmvParam paramEmv = getEMVParamFromTerminalSetting(transInfoBean.getTerminalSetting(),
                    transInfoBean.getTransType(), transInfoBean.getTransType9C(), context);
            // Saved only once an EmvParam has been built from the settings.
            transType = transInfoBean.getTransType();
            Logger.log("TransProcess", "startCLTransAsyncOnline  getEMVParamFromTerminalSetting ");
            if (paramEmv == null) {
                return 67239954;
            }
            // Parameters must be in place before preProcessForContactless.
            SDKInstance.mEmvCore.setParam(paramEmv.toByteArray());

            Logger.log("TransProcess", "startCLTransAsyncOnline  setParam ");

            int preResult = SDKInstance.mEmvCore.preProcessForContactless(contactlessCallBack);
            Logger.log("TransProcess", "startCLTransAsyncOnline|preProcessForContactless result=" + preResult);

            // The path is not known yet, so this failure gets one fixed code rather than a
            // per-path mapping.
            if (preResult != 0) {
                return 67239937;
            }

            preResult = SDKInstance.mEmvCore.appSel(2, transInfoBean.getTransNumber(), contactlessCallBack);
            Logger.log("TransProcess", "startCLTransAsyncOnline|appSel result = " + preResult);

            // Read before the appSel result is checked, so ReturnCodeUtil can map the error by
            // path.
            kernalPath = SDKInstance.mEmvCore.getPath();
            Logger.log("TransProcess", "kernalPath is " + kernalPath);

            if (preResult != 0) {
                return ReturnCodeUtil.returnCode(kernalPath, preResult);
            }

            // Paths 7, 10, 12 and 8 report network state through setAppOnlineStatus_AMEX. Any
            // active network counts as online, Wi-Fi or not. getActiveNetworkInfo needs
            // ACCESS_NETWORK_STATE. If it throws, the exception is logged, no status is set, and
            // processing continues.
            if (kernalPath == 7 || kernalPath == 10) {
                Logger.log("TransProcess", "kernalPath Process.PATH_AMEX ");
                try {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (cm != null && cm.getActiveNetworkInfo() != null) {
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
                preResult = SDKInstance.mEmvCore.procContactlessTransNoBlock_AMEX(contactlessCallBack);
                Logger.log("TransProcess", "procContactlessTransNoBlock_AMEX: " + preResult);
            } else if (kernalPath == 12) {
                try {
                    Logger.log("TransProcess", "kernalPath = Process.PATH_PURE");
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (cm != null && cm.getActiveNetworkInfo() != null) {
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
                preResult = SDKInstance.mEmvCore.procContactlessTransNoBlock_PURE(contactlessCallBack);
                Log.d("TransProcess", "procContactlessTransNoBlock_PURE: " + preResult);
            } else if (kernalPath == 2) {
                Logger.log("TransProcess", "kernalPath = Process.PATH_JCB");
                Logger.log("TransProcess", "procContectlessTransNoBlock_JCB start---");
                preResult = SDKInstance.mEmvCore.procContectlessTransNoBlock_JCB(contactlessCallBack);
                Log.d("TransProcess", "procContectlessTransNoBlock_JCB: " + preResult);
            } else if (kernalPath == 8) {
                try {
                    Logger.log("TransProcess", "kernalPath = Process.PATH_DISCVOER");
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (cm != null && cm.getActiveNetworkInfo() != null) {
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
                // the Discover transaction runs on its own thread; wait until it asks for the PIN
                threadPoolExecutor.execute(discoverThread);
                Logger.log("CountDownLatch 1");
                startLatch = new CountDownLatch(1);
                try {
                    Logger.log("CountDownLatch 2");
                    // No timeout. This thread stays blocked until callback 0x0B0E counts
                    // startLatch down. An interrupt is only printed, and the method still returns
                    // 0.
                    startLatch.await();
                    Logger.log("CountDownLatch 3");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (kernalPath == 13) {
                Logger.log("TransProcess", "procCLTrans_MIR start---");
                preResult = SDKInstance.mEmvCore.procContactlessTransNoBlock_MIR(contactlessCallBack);
                Log.d("TransProcess", "procContactlessTransNoBlock_MIR: " + preResult);
            } else if (kernalPath == 15) {
                Logger.log("TransProcess", "kernalPath = Process.PATH_RUPAY");
                Logger.log("TransProcess", "procContectlessTransNoBlock_RuPay start---");
                preResult = SDKInstance.mEmvCore.procContectlessTransNoBlock_RuPay(contactlessCallBack);
                Log.d("TransProcess", "procContectlessTransNoBlock_RuPay: " + preResult);
            } else {
                // Any other path goes through readAppData, the only processing result here that is
                // checked.
                preResult = SDKInstance.mEmvCore.readAppData(contactlessCallBack);
                Logger.log("TransProcess", "startCLTransAsyncOnline|readAppData result = " + preResult);
                if (preResult != 0) {
                    return 67239939;
                }
            }
            // The NoBlock results are not checked and are only stored here.
            CLResult = preResult;
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return 67240191;
        }
    }
}
