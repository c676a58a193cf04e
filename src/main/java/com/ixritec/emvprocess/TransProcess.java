package com.ixritec.emvprocess;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import com.ixritec.emvprocess.bean.TerminalSetting;
import com.ixritec.emvprocess.bean.TransInfoBean;
import com.ixritec.emvprocess.interfaces.ProcessInterface;
import com.ixritec.emvprocess.utils.ByteUtil;
import com.ixritec.emvprocess.utils.FormatUtils;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import sdk4.jalrarix.libemvbinder.EmvParam;

import jalrarix.sdk4.emv.ICallbackListener;

public class TransProcess {
    static final String TAG = "TransProcess";

    private static TransProcess transProcess;

    private int offlinePINTryCounter;
    private String cardNo;
    private ICallbackListener contactlessCallBack;
    private int transType;              // Transaction type
    private int transStatus = -1;       // Transaction result
    private int[] results;              // Terminal result event acquisition, callback


    static Class JalraRixManagerClass;
    static Object JalraRixManager;

    //kernel path
    private int kernalPath = -1;

    private String tag5F2A_str = "";

    CountDownLatch startLatch = null;
    CountDownLatch pinLatch = null;
    CountDownLatch completeLatch = null;

    /**
     * Core 3, max 5, queue 10: threads beyond 3 are only added once 10 tasks are waiting, and a
     * task arriving with 5 running and 10 queued is rejected with RejectedExecutionException.
     */
    final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(3, 5, 1L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(10));

    private boolean isComplete = false;

    // EMV tags treated as sensitive data
    private int[] sensitiveList = {24362, 130, 132, 149, 154, 90, 156, 87, 40735, 40706, 40707, 40713, 40720, 40730,
            40734, 40742, 40743, 40755, 40756, 40757, 40758, 40759, 40769, 40787, 24372, 40814, 40828, 138};
    // EMV tags treated as not sensitive data
    private int[] notSensitiveList = {40761, 80, 24352, 142, 14647593, 14647573, 14647574};

    private int CLResult = 0;

    // Runs the non-blocking DPAS contactless transaction and keeps its result
    private Thread discoverThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                // Stores the kernel result for later reads; a Thread can be started only once, so
                // this field serves a single contactless run.
                CLResult = SDKInstance.mEmvCore.procContactlessTransNoBlock_DPAS(contactlessCallBack);
                isComplete = false;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    });

    /**
     * Structure (Singleton Mode)
     */
    private TransProcess() {

    }

    /**
     * Created lazily. The reflective lookup is retried on each call while either field is still
     * null.
     */
    public static TransProcess getInstance() {
        if (transProcess == null) {
            transProcess = new TransProcess();
        }

        if (JalraRixManagerClass == null || JalraRixManager == null) {
            initWpos();
        }
        return transProcess;
    }

    public static void initWpos() {
        try {
            // Any failure is only printed, and both fields are left null.
            JalraRixManagerClass = Class.forName("android.os.JalraRixManager");
            JalraRixManager = JalraRixManagerClass.newInstance();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns null when checkTerminalSettingIsValid returns true or when a kernel call throws
     * RemoteException.
     */
    public static EmvParam getEMVParamFromTerminalSetting(TerminalSetting terminalSetting, int iTransType, Context context) {
        Logger.log(TAG, "getEMVParamFromTerminalSetting|terminalSetting:" + terminalSetting.toString());
        Logger.log(TAG, "getEMVParamFromTerminalSetting|transType:" + iTransType);
        if (terminalSetting.checkTerminalSettingIsValid()) {
            Logger.loge(TAG, "getEMVParamFromTerminalSetting-checkTerminalSettingIsValid");
            return null;
        }
        EmvParam emvParam = new EmvParam(context);
        try {
            emvParam.setTransType(iTransType);
            emvParam.setTermId(terminalSetting.getTerminalId_9F1C());
            emvParam.setMerchId(terminalSetting.getMerchantId_9F16());
            emvParam.setMerchName(terminalSetting.getMerchantName());

            emvParam.setTermCapab(FormatUtils.parseHexInts(terminalSetting.getTerminalCap_9F33()));
            emvParam.setExTermCapab(terminalSetting.getExTerminalCap_9F40());
            //9f1a 国家代码
            emvParam.setCountryCode(terminalSetting.getCountryCode_9F1A());
            emvParam.setTransCurrCode(terminalSetting.getTransCurrencyCode_5F2A());
            emvParam.setTerminalType(FormatUtils.parseHexInts(terminalSetting.getTerminalType_9F35()));
            Logger.log(TAG, "getEMVParamFromTerminalSetting|setTerminalType:" + FormatUtils.parseHexInts(terminalSetting.getTerminalType_9F35()));
            emvParam.setTransCurrExp(terminalSetting.getTransCurrencyExp());
            //9F3C 持卡人的参考货币
            emvParam.setReferCurrCode(terminalSetting.getReferCurrencyCode_9F3C());
            emvParam.setReferCurrExp(terminalSetting.getReferCurrencyExp_9F3D());

            emvParam.setGetDataPIN(FormatUtils.parseInts(terminalSetting.getDisplayOfflinePINRetryTime()));

            //是否强制联机
            emvParam.setForceOnline(FormatUtils.parseInts(terminalSetting.getForceOnline()));

            emvParam.setSupportDefaultDDOL(FormatUtils.parseInts(terminalSetting.getSupportDefaultDDOL()));
            emvParam.setSupportDefaultTDOL(FormatUtils.parseInts(terminalSetting.getSupportDefaultTDOL()));

            emvParam.setTermTransQuali(terminalSetting.getTTQ_9F66());
            emvParam.setSupportPSESel(1);//1:支持 0:不支持
            // This overload always sets the DRL flag to "1" and leaves the 9C type and data
            // capture flag unset.
            emvParam.setDRLSupportFlag("1");

            emvParam.setMerchCateCode(terminalSetting.getMCC_9F15());

        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
        return emvParam;
    }

    /**
     * Differs from the overload above in three ways. 9C and the DRL flag are set only when
     * non-empty, otherwise the EmvParam values stay. Data capture is always turned on.
     */
    public static EmvParam getEMVParamFromTerminalSetting(TerminalSetting terminalSetting, int iTransType, String azTransType9C, Context context) {
        Logger.log(TAG, "getEMVParamFromTerminalSetting|terminalSetting:" + terminalSetting.toString());
        Logger.log(TAG, "getEMVParamFromTerminalSetting|transType:" + iTransType);
        if (terminalSetting.checkTerminalSettingIsValid()) {
            Logger.loge(TAG, "getEMVParamFromTerminalSetting-checkTerminalSettingIsValid");
            return null;
        }
        EmvParam emvParam = new EmvParam(context);
        try {
            emvParam.setTransType(iTransType);
            if (!TextUtils.isEmpty(azTransType9C)) {
                Logger.log(TAG, "getEMVParamFromTerminalSetting|azTransType9C is not null:" + azTransType9C);
                emvParam.setTransType9C(azTransType9C);
            }

            emvParam.setTermId(terminalSetting.getTerminalId_9F1C());
            emvParam.setMerchId(terminalSetting.getMerchantId_9F16());
            emvParam.setMerchName(terminalSetting.getMerchantName());

            emvParam.setTermCapab(FormatUtils.parseHexInts(terminalSetting.getTerminalCap_9F33()));
            emvParam.setExTermCapab(terminalSetting.getExTerminalCap_9F40());
            //9f1a 国家代码
            emvParam.setCountryCode(terminalSetting.getCountryCode_9F1A());
            emvParam.setTransCurrCode(terminalSetting.getTransCurrencyCode_5F2A());
            emvParam.setTerminalType(FormatUtils.parseHexInts(terminalSetting.getTerminalType_9F35()));
            Logger.log(TAG, "getEMVParamFromTerminalSetting|setTerminalType:" + FormatUtils.parseHexInts(terminalSetting.getTerminalType_9F35()));
            emvParam.setTransCurrExp(terminalSetting.getTransCurrencyExp());
            //9F3C 持卡人的参考货币
            emvParam.setReferCurrCode(terminalSetting.getReferCurrencyCode_9F3C());
            emvParam.setReferCurrExp(terminalSetting.getReferCurrencyExp_9F3D());

            emvParam.setGetDataPIN(FormatUtils.parseInts(terminalSetting.getDisplayOfflinePINRetryTime()));

            //是否强制联机
            emvParam.setForceOnline(FormatUtils.parseInts(terminalSetting.getForceOnline()));

            emvParam.setSupportDefaultDDOL(FormatUtils.parseInts(terminalSetting.getSupportDefaultDDOL()));
            emvParam.setSupportDefaultTDOL(FormatUtils.parseInts(terminalSetting.getSupportDefaultTDOL()));

            emvParam.setTermTransQuali(terminalSetting.getTTQ_9F66());

            if (!TextUtils.isEmpty(terminalSetting.getDRLSupportFlag())) {
                emvParam.setDRLSupportFlag(terminalSetting.getDRLSupportFlag());
            }

            emvParam.setSupportPSESel(1);//1:支持 0:不支持

            emvParam.setUcDataCaptureFlag(1);

            emvParam.setMerchCateCode(terminalSetting.getMCC_9F15());

            Logger.log(TAG, "getEMVParamFromTerminalSetting|setTransType9C2:" + emvParam.getTransType9C());
            Logger.log(TAG, "getEMVParamFromTerminalSetting:\n" + "EMVParam" + emvParam.print());

        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
        return emvParam;
    }


    /**
     * Parses the kernel's application-selection data into one UTF-8 label per candidate, or
     * returns null when the data is too short or the candidate count does not match.
     */
    public static String[] getAidCandidateList(byte[] callbackData) {
        if (callbackData == null || callbackData.length == 0) {
            Log.e(TAG, "callbackData not valid");
            return null;
        }

        // Six bytes is the shortest buffer for which the fixed substrings below stay in range.
        if (callbackData.length < 6) {
            Log.e(TAG, "callbackData.length < offset");
            return null;
        }

        // All offsets below are hex-character offsets, two characters per byte.
        String strData = ByteUtil.bytes2HexString(callbackData);

        String iCheckIndexStr = strData.substring(0, 2);

        String aidCandidateNumStr = strData.substring(4, 6);
        // The count byte is read as decimal digits, not hex: byte 0x02 gives "02" and 2, byte 0x10
        // gives "10" and 10.
        int aidCandidateNum = Integer.parseInt(aidCandidateNumStr);
        Logger.log(TAG, "getAidCandidateList|aidCandidateNum= " + aidCandidateNum);

        String appDataStr = strData.substring(6);
        // Candidates in the hex text after the 3-byte header are separated by "000A", e.g.
        // "41420000A4344" splits into "414200" and "4344".
        String[] appData = appDataStr.split("000A");
        if (appData.length != aidCandidateNum) {
            Log.e(TAG, "appData.length != aidCandidateNum");
            return null;
        }

        String[] aidStrArray = new String[appData.length];
        for (int i = 0; i < appData.length; i++) {
            aidStrArray[i] = ByteUtil.fromUtf8(ByteUtil.hexString2Bytes(appData[i]));
            Logger.log(TAG, "aidStrArray[" + i + "]:" + aidStrArray[i]);
        }
        return aidStrArray;
    }

    /**
     * Runs contact EMV through card authentication and the kernel's no-CVM, no-online step.
     * Returns 0 or the final kernel result on success and a fixed nonzero code at the first
     * failing step. Any RemoteException gives -1.
     */
    public int doContactSimplify(Activity context, TransInfoBean transInfoBean, ProcessInterface processInterface) {
        Logger.log(TAG, "doContactSimplify|start");
        ICallbackListener iCallbackListener = new ICallbackListener.Stub() {
            @Override
            public int emvCoreCallback(int command, byte[] inData, byte[] outData, int[] outLength) throws RemoteException {
                Logger.log(TAG, "doContactSimplify start command " + command);
                Logger.log(TAG, "doContactSimplify start command:0x" + ByteUtil.intToHexString(command));
                Logger.log(TAG, "doContactSimplify inData = " + ByteUtil.bytes2HexString(inData));
                switch (command) {
                    // The chosen candidate index is returned as a single byte, so only indexes 0
                    // to 255 fit.
                    case 0x0B01: {//select app
                        Logger.log(TAG, "doContactSimplify|CALLBACK_NOTIFY:");
                        String[] aidCandidateList = getAidCandidateList(inData);
                        outData[0] = (byte) processInterface.processMutilAID(aidCandidateList);
                        outLength[0] = 1;
                    }
                    break;
                    case 0x0B03: {//取金额
                        Logger.log(TAG, "doContactSimplify|CALLBACK_AMOUNT:");
                        byte[] amout = null;
                        // An amount already on the bean takes precedence; the listener is asked
                        // only when it is null.
                        if (transInfoBean.transAmount != null) {
                            amout = transInfoBean.transAmount.getBytes();
                        } else {
                            amout = processInterface.setTransAmount().getBytes();
                        }
                        // The amount string's bytes are copied as-is and must fit in outData.
                        System.arraycopy(amout, 0, outData, 0, amout.length);
                        outLength[0] = amout.length;
                        Logger.log(TAG, "doContactSimplify|CALLBACK_AMOUNT outData " + ByteUtil.bytes2HexString(outData));
                    }
                    break;
                    default:
                        break;
                }
                // Every command, including unhandled ones, reports 0 to the kernel; unhandled
                // commands leave outData unchanged.
                return 0;
            }
        };

        int ret = -1;

        try {

            // The kernel is reset before parameters are loaded, and each later step depends on the
            // one before it.
            SDKInstance.mEmvCore.transInit();
            Logger.log(TAG, "doContactSimplify|transInit");
            //set contact EMV Param
            EmvParam emvParam = TransProcess.getEMVParamFromTerminalSetting(transInfoBean.getTerminalSetting(), transInfoBean.getTransType(), transInfoBean.getTransType9C(), context);
            Logger.log(TAG, "doContactSimplify|getEMVParamFromTerminalSetting");
            // A null here means invalid terminal settings or a remote failure while building
            // parameters.
            if (emvParam == null) {
                return 67239954;
            }

            SDKInstance.mEmvCore.setParam(emvParam.toByteArray());
            Logger.log(TAG, "doContactSimplify|setParam");

            ret = SDKInstance.mEmvCore.appSel(1, transInfoBean.getTransNumber(), iCallbackListener);
            Logger.log(TAG, "doContactSimplify|appSel result: " + ret);
            // appSel -2 is reported with its own code, separate from other selection failures.
            if (ret == -2) {
                return 67174417;
            } else if (ret != 0) {
                return 67174401;
            }

            ret = SDKInstance.mEmvCore.readAppData(iCallbackListener);
            Logger.log(TAG, "doContactSimplify|readAppData result: " + ret);
            if (ret != 0) {
                return 67174402;
            }

            ret = SDKInstance.mEmvCore.cardAuth();
            Logger.log(TAG, "doContactSimplify|cardAuth result: " + ret);
            // Only -8 with transaction type 9 ends the flow early as success. Every other cardAuth
            // result, including -8 for other types, continues to the next step.
            if (ret == -8) {//refund
                if (transInfoBean.getTransType() == 9) {
                    Log.d(TAG, "doContactSimplify: refund transtype AAC");
                    return 0;
                }
            }

            ret = SDKInstance.mEmvCore.procContactTransNoCVMNoOnline();
            Logger.log(TAG, "doContactSimplify|procContactTransNoCVMNoOnline result = " + ret);
            return ret;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

}
