package com.ixritec.emvprocess;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.RemoteException;
import android.util.Log;
import com.ixritec.emvprocess.bean.OnlineResult;
import com.ixritec.emvprocess.bean.TerminalSetting;
import com.ixritec.emvprocess.bean.TrackData;
import com.ixritec.emvprocess.bean.TransInfoBean;
import com.ixritec.emvprocess.interfaces.ProcessInterface;
import com.ixritec.emvprocess.utils.ByteUtil;
import com.ixritec.emvprocess.utils.ReturnCodeUtil;
import java.util.Arrays;
import sdk4.jalrarix.libemvbinder.EmvParam;
import sdk4.jalrarix.libemvbinder.OnlineResults;

import jalrarix.sdk4.emv.ICallbackListener;
import jalrarix.sdk4.libbasebinder.HEX;

public class TransProcess {

    private int transStatus = -1;
    private int kernalPath = -1;
    private ICallbackListener contactlessCallBack;//非接内核回调

    private int[] results;

    /***
     * 开始挥卡，执行核心流程
     *
     * @return int 0:success else:具体失败原因
     */
    public int doCLSimplify(Activity ctx, TransInfoBean transInfo, ProcessInterface process) {
        Logger.log("TransProcess", "doCLSimplify start  ");
        Log.d("TransProcess", "doCLSimplify|start");
        int ret = -1;
        // The callback is kept in a field because tranAsyncOnline hands the same instance to every
        // online-result call. It stays null until doCLSimplify has run on this instance.
        contactlessCallBack = new ICallbackListener.Stub() {
            @Override
            public int emvCoreCallback(int type, byte[] inputData, byte[] outputData, int[] outLen) throws RemoteException {
                Logger.log("TransProcess", "doCLSimplify start command " + type);
                Logger.log("TransProcess", "doCLSimplify start command:" + "0x" + ByteUtil.intToHexString(type));
                Logger.log("TransProcess", "doCLSimplify inData = " + ByteUtil.bytes2HexString(inputData));
                switch (type) {
                    case 2817: // notify: choose among candidate AIDs
                        Logger.log("TransProcess", "doCLSimplify|CALLBACK_NOTIFY:");
                        String[] aid = getAidCandidateList(inputData);
                        // The chosen index from processMutilAID is cut to one byte and returned as
                        // the single output byte.
                        outputData[0] = (byte) process.processMutilAID(aid);
                        outLen[0] = 1;
                        break;
                    case 2819: // amount request
                        Logger.log("TransProcess", "doCLSimplify|CALLBACK_AMOUNT:");
                        byte[] amount;
                        // An amount already set on transInfo wins, and only a null amount asks the
                        // ProcessInterface. The string's bytes are copied as-is, so outputData
                        // must be large enough to hold them.
                        if (null != transInfo.transAmount) {
                            amount = transInfo.transAmount.getBytes();
                        } else {
                            amount = process.setTransAmount().getBytes();
                        }
                        System.arraycopy(amount, 0, outputData, 0, amount.length);
                        outLen[0] = amount.length;
                        Logger.log("TransProcess", "doCLSimplify|CALLBACK_AMOUNT outData " + ByteUtil.bytes2HexString(outputData));
                        break;
                }
                // Callback types other than these two are answered with 0 and no output.
                return 0;
            }
        };
        try {
            SDKInstance.mEmvCore.transInit();
            Logger.log("TransProcess", "doCLSimplify  transInit ");
            SDKInstance.mEmvCore.loadData_MC(HEX.hexToBytes("5F2000"), 3);

            TerminalSetting terminalSetting = transInfo.getTerminalSetting();
            Logger.log("TransProcess", "doCLSimplify  getTerminalSetting ");
            // The setting is checked once here and then fetched again from transInfo when the EMV
            // parameters are built.
            if (terminalSetting == null) {
                ret = 0x04020011;
                return ret;
            }

            EmvParam emvParam = getEMVParamFromTerminalSetting(transInfo.getTerminalSetting(), transInfo.getTransType(), transInfo.getTransType9C(), ctx);
            Logger.log("TransProcess", "doCLSimplify  getEMVParamFromTerminalSetting ");
            if (emvParam == null) {
                ret = 0x04020012;
                return ret;
            }
            emvParam.print();
            SDKInstance.mEmvCore.setParam(emvParam.toByteArray());
            Logger.log("TransProcess", "doCLSimplify  setParam ");

            int type = 2;
            ret = SDKInstance.mEmvCore.preProcessForContactless(contactlessCallBack);
            Logger.log("TransProcess", "doCLSimplify|preProcessForContactless result=" + ret);
            // Any nonzero result is collapsed to 0x04020001, and the kernel's own code only
            // appears in the log.
            if (ret != 0) {
                return 0x04020001;
            }

            ret = SDKInstance.mEmvCore.appSel(type, transInfo.getTransNumber(), contactlessCallBack);
            Logger.log("TransProcess", "doCLSimplify|appSel result = " + ret);
            // The kernel path is only known after appSel. It is read even when appSel fails, so
            // ReturnCodeUtil can map the error per kernel.
            kernalPath = SDKInstance.mEmvCore.getPath();
            Logger.log("TransProcess", "kernalPath is " + kernalPath);
            if (ret != 0) {
                return ReturnCodeUtil.returnCode(kernalPath, ret);
            }
            // The MIR and RuPay paths end here and skip readAppData. Their failures collapse to
            // 0x04020001, while the AMEX branch returns the kernel result unchanged.
            if (kernalPath == 13) {
                Logger.log("TransProcess", "procCLTrans_MIR start---");
                ret = SDKInstance.mEmvCore.procContectlessTransNoCVMNoOnline_MIR();
                Log.d("TransProcess", "procCLTransNoCvmNoOnline_MIR: " + ret);
                if (ret != 0) {
                    return 0x04020001;
                }
                return 0;
            } else if (kernalPath == 15) {
                Logger.log("TransProcess", "PATH_RUPAY start---");
                ret = SDKInstance.mEmvCore.procContectlessTransNoCVMNoOnline_RuPay();
                Log.d("TransProcess", "procContectlessTransNoCVMNoOnline_RuPay: " + ret);
                if (ret != 0) {
                    return 0x04020001;
                }
                return 0;
            } else if (kernalPath == 7 || kernalPath == 10) {
                Logger.log("TransProcess", "kernalPath Process.PATH_AMEX ");
                try {
                    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Online status is true whenever any active network exists, not only Wi-Fi as
                    // the log text says.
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
                ret = SDKInstance.mEmvCore.procContectlessTransNoCVMNoOnline_AMEX();
                Logger.log("TransProcess", "procContectlessTransNoCVMNoOnline_AMEX: " + ret);
                return ret;
            }
            // Every other kernel path goes through readAppData, and on success ret is 0 here.
            ret = SDKInstance.mEmvCore.readAppData(contactlessCallBack);
            Logger.log("TransProcess", "doCLSimplify|readAppData result = " + ret);
            if (ret != 0) {
                return 0x04020003;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0x040200FF;
        }
        return ret;
    }


    /**
     * 解析刷卡得到的多磁道卡数据
     */
    public TrackData unpackTrackData(byte[] originData) {
        Logger.log("TransProcess", "processMSC: length=" + originData.length);
        // Expected layout is byte 1, 2 and 3 holding the track 1, 2 and 3 lengths, with the track
        // bytes packed after them in order from offset 4. Byte 0 is not read. The array must hold
        // at least 4 bytes.
        int track1Len = originData[1];
        int track2Len = originData[2];
        int track3Len = originData[3];
        // When all three lengths are zero, null is returned rather than an empty TrackData.
        if (track1Len == 0 && track2Len == 0 && track3Len == 0) {
            return null;
        }

        TrackData trackData = new TrackData();
        if (track1Len != 0) {
            byte[] track1Data = Arrays.copyOfRange(originData, 4, 4 + track1Len);
            trackData.setTrack1(ByteUtil.fromBytes(track1Data));
            Logger.log("TransProcess", "processMSC|track1 length=" + track1Data.length);
        }
        if (track2Len != 0) {
            // Each start offset adds the lengths of the earlier tracks. For lengths 10, 37 and 0,
            // track 2 is read from offset 14 up to 51.
            byte[] track2Data = Arrays.copyOfRange(originData, 4 + track1Len, 4 + track1Len + track2Len);
            trackData.setTrack2(ByteUtil.fromBytes(track2Data));
            Logger.log("TransProcess", "processMSC|track2 length=" + track2Data.length);
        }

        if (track3Len != 0) {
            byte[] track3Data = Arrays.copyOfRange(originData, 4 + track1Len + track2Len, 4 + track1Len + track2Len + track3Len);
            trackData.setTrack3(ByteUtil.fromBytes(track3Data));
            Logger.log("TransProcess", "processMSC|track3 length=" + track3Data.length);
        }
        return trackData;
    }

    /**
     * 获取脚本结果
     */
    public int getScriptResults(byte[] output) {
        Logger.log("TransProcess", "getScriptResults:");
        byte[] temp = new byte[15];
        int[] outLen = new int[1];
        int scriptResult = -1;
        try {
            scriptResult = SDKInstance.mEmvCore.getScriptResult(temp, outLen);
            Logger.log("TransProcess", "scriptResult : " + scriptResult);
            // temp[1] gives the script result length, and the data starts at offset 2. The output
            // array must therefore hold at least temp[1] bytes. If getScriptResult throws, output
            // is left untouched and -1 is returned.
            System.arraycopy(temp, 2, output, 0, temp[1]);
            Logger.log("TransProcess", "getScriptResult result= : " + ByteUtil.bytes2HexString(output));

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return scriptResult;
    }

    /**
     * 处理联机结果
     */
    private int tranAsyncOnline(int type, int kernelPath, ProcessInterface process) throws RemoteException {
        // Only type 0x75 drives online processing, and every other type is mapped by
        // ReturnCodeUtil.contactReturn.
        if (type == 0x75) {
            OnlineResult onlineResult = process.processOnline();
            Logger.log("Process.CALLBACK_ONLINE|processOnline : " + (onlineResult != null ? ByteUtil.bytes2HexString(onlineResult.getBytes()) : null));
            OnlineResults results = new OnlineResults();
            if (onlineResult != null) {
                // This local shadows the transStatus field, which is never updated here. The
                // status is cut to one byte before being hex-encoded.
                int transStatus = onlineResult.getTransStatus();
                results.setExecuteResult(ByteUtil.bytes2HexString(new byte[]{(byte) transStatus}));
                results.setAuthorizationResponseCode(ByteUtil.str2HexStr(onlineResult.getDE39()));
                results.setAuthorizationIDResponse(ByteUtil.str2HexStr(onlineResult.getDE38()));
                results.setAuthorizationData(ByteUtil.str2HexStr(onlineResult.getTag91Data()));
                results.setScript(onlineResult.packScriptData());

                int returnCode = -1;
                // A path with no case keeps returnCode at -1 and so reports 0x04020018, the same
                // code as a failed kernel call. Path 0 uses the contact online-result call but
                // still passes the contactless callback.
                switch (kernelPath) {
                    case 2:
                        returnCode = SDKInstance.mEmvCore.processingCLOnlineResults_JCB(results, contactlessCallBack);
                        Logger.log("TransProcess", "TransProcess|processingCLOnlineResults_JCB result: " + returnCode);
                        break;

                    case 12:
                        returnCode = SDKInstance.mEmvCore.procContactlessTransOnlineResults_PURE(results, contactlessCallBack);
                        Logger.log("TransProcess", "TransProcess|procContactlessTransOnlineResults_PURE result: " + returnCode);

                        break;

                    case 7:
                    case 10:
                        Logger.log("TransProcess", "TransProcess|procContactlessTransOnlineResults_0_AMEX start ");
                        returnCode = SDKInstance.mEmvCore.procContactlessTransOnlineResults_AMEX(results, contactlessCallBack);
                        Logger.log("TransProcess", "TransProcess|procContactlessTransOnlineResults__AMEX result: " + returnCode);

                        break;

                    case 8:
                        returnCode = SDKInstance.mEmvCore.procContactlessTransOnlineResults_DPAS(results, contactlessCallBack);
                        Logger.log("TransProcess", "TransProcess|procContactlessTransOnlineResults_DPAS result: " + returnCode);

                        break;
                    case 0:
                        returnCode = SDKInstance.mEmvCore.procContactTransOnlineResults(results, contactlessCallBack);
                        Logger.log("TransProcess", "TransProcess|procContactTransOnlineResults result: " + returnCode);

                        break;
                    case 15:
                        returnCode = SDKInstance.mEmvCore.processingCLOnlineResults_RuPay(results, contactlessCallBack);
                        Logger.log("TransProcess", "TransProcess|processingCLOnlineResults_RuPay result: " + returnCode);

                        break;
                    case 13:
                        returnCode = SDKInstance.mEmvCore.procContactlessTransOnlineResults_MIR(results, contactlessCallBack);
                        Logger.log("TransProcess", "TransProcess|procContactlessTransOnlineResults_MIR result: " + returnCode);

                        break;
                }
                if (0 != returnCode) {
                    return 0x04020018;
                }
                return 0;
            } else {
                // A null online result returns 0x04020018 without any result being passed to the
                // kernel.
                return 0x04020018;
            }
        }
        return ReturnCodeUtil.contactReturn(type);
    }

}
