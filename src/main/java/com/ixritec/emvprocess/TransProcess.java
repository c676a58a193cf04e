/*
 * Runs EMV card transactions on a payment terminal by driving the kernel behind
 * SDKInstance.mEmvCore and answering its numbered callbacks through an application-supplied
 * ProcessInterface. Each entry point that starts a transaction follows the same order: transInit,
 * then an EmvParam built from the TerminalSetting and given to setParam, then appSel, then
 * reading, card authentication and processing, with any host answer packed into OnlineResults and
 * handed back to the kernel. Contactless flows read the kernel path after appSel into kernalPath
 * and branch per card scheme. The split start/complete flows carry kernalPath, CLResult,
 * contactlessCallBack and two latches from the first call to the second. Helpers parse AID lists,
 * PANs, track data and CVM lists, write the TVR and CVM result tags, and build encrypted security
 * data strings.
 */
package com.ixritec.emvprocess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import com.ixritec.emvprocess.bean.CVMItem;
import com.ixritec.emvprocess.bean.CVMResults;
import com.ixritec.emvprocess.bean.CardInfoData;
import com.ixritec.emvprocess.bean.OffPINSetting;
import com.ixritec.emvprocess.bean.OfflinePINParam;
import com.ixritec.emvprocess.bean.OnlineResult;
import com.ixritec.emvprocess.bean.PINSetting;
import com.ixritec.emvprocess.bean.PinPadConfig;
import com.ixritec.emvprocess.bean.TerminalSetting;
import com.ixritec.emvprocess.bean.TrackData;
import com.ixritec.emvprocess.bean.TransInfoBean;
import com.ixritec.emvprocess.common.CommonException;
import com.ixritec.emvprocess.interfaces.ProcessInterface;
import com.ixritec.emvprocess.tlv.TlvUtil;
import com.ixritec.emvprocess.utils.ByteUtil;
import com.ixritec.emvprocess.utils.FormatUtils;
import com.ixritec.emvprocess.utils.ReturnCodeUtil;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import sdk4.jalrarix.libemvbinder.EmvCore;
import sdk4.jalrarix.libemvbinder.EmvParam;
import sdk4.jalrarix.libemvbinder.OnlineResults;

import jalrarix.sdk4.emv.ICallbackListener;
import jalrarix.sdk4.libbasebinder.HEX;

/**
 * Drives contact and contactless EMV transactions on SDKInstance.mEmvCore and answers the kernel's
 * callbacks (amount, AID choice, PIN pad, online, advice) through a ProcessInterface. Per-transaction
 * state lives in fields (transStatus, kernalPath, contactlessCallBack, the latches), so one instance
 * should run one transaction at a time; a second call overwrites the state the first call's callback
 * reads.
 */
public class TransProcess {
    static final String TAG = "TransProcess";

    /**
     * Created on the first getInstance call and returned by every later call. The private
     * constructor keeps other classes from making a second instance.
     */
    private static TransProcess transProcess;

    private int offlinePINTryCounter;
    private String cardNo;
    /**
     * Listener for the contactless flow in progress. Each contactless entry point stores a new one
     * here. The Discover worker thread passes it to the kernel when it starts running, and
     * tranAsyncOnline hands it to the online-result calls, so it has to be set before either of
     * those runs.
     */
    private ICallbackListener contactlessCallBack;
    private int transType;              // Transaction type
    /**
     * Status from the last OnlineResult seen by a contactless online callback. It stays at -1
     * until such a callback has run, and nothing here resets it between transactions.
     */
    private int transStatus = -1;       // Transaction result
    /**
     * One-slot holder written by the PIN listener in startOffPinPad and read right after
     * startPINInputOff returns. startOffPinPad replaces it with {-1} on each call, so only the
     * latest entry's quit code is ever seen.
     */
    private int[] results;              // Terminal result event acquisition, callback


    /**
     * Filled by initWpos through reflection. setPropForControlPowerKey uses it to look up a method
     * by name. It stays null until a load succeeds.
     */
    static Class JalraRixManagerClass;
    /**
     * Instance created from JalraRixManagerClass with its no-argument constructor;
     * setPropForControlPowerKey invokes the looked-up method on it. getInstance calls initWpos
     * again whenever this field or the class field is still null.
     */
    static Object JalraRixManager;

    //kernel path
    private int kernalPath = -1;

    /**
     * Hex text of tag 5F2A, filled by getAppData. The contact flows join it to the PAN with a
     * comma before calling interruptibleEMV, so getAppData must run before that call. If the read
     * fails, the value from the previous transaction remains.
     */
    private String tag5F2A_str = "";

    /**
     * startCLTransAsyncOnline sets this to a new one-count latch on path 8 and then waits on it.
     * Either the 0x0B0E callback or the worker thread's finally block counts it down, whichever
     * comes first, and that releases the wait.
     */
    CountDownLatch startLatch = null;
    /**
     * Created by the 0x0B0E callback on path 8 and waited on inside that callback.
     * completeCLTransAsyncOnline counts it down, so on that path PIN entry only starts once the
     * second half of the split flow is running.
     */
    CountDownLatch pinLatch = null;
    CountDownLatch completeLatch = null;

    /**
     * Pool with 3 core threads, at most 5, a one-second keep-alive and a queue of 10 tasks. In
     * this class its only task is discoverThread, which startCLTransAsyncOnline queues on path 8.
     */
    final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(3, 5, 1L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(10));

    /**
     * Volatile so the polling loop in completeCLTransAsyncOnline sees the worker's write without
     * any locking. It is true from just before the Discover task is queued until that task's
     * finally block runs.
     */
    private volatile boolean isComplete = false;

    // EMV tags treated as sensitive data
    private int[] sensitiveList = {24362, 130, 132, 149, 154, 90, 156, 87, 40735, 40706, 40707, 40713, 40720, 40730,
            40734, 40742, 40743, 40755, 40756, 40757, 40758, 40759, 40769, 40787, 24372, 40814, 40828, 138};
    // EMV tags treated as not sensitive data
    private int[] notSensitiveList = {40761, 80, 24352, 142, 14647593, 14647573, 14647574};

    /**
     * Result of the contactless processing routine, carried from startCLTransAsyncOnline to
     * completeCLTransAsyncOnline, which passes it to tranAsyncOnline. On path 8 the worker thread
     * writes it when the kernel routine returns. That can happen after startCLTransAsyncOnline has
     * already returned.
     */
    private int CLResult = 0;

    // Runs the non-blocking DPAS contactless transaction and keeps its result
    private Thread discoverThread = new Thread(new Runnable() {
        // Runs on a pool thread because procContactlessTransNoBlock_DPAS does not return until the
        // kernel finishes. On path 8 that may not happen until completeCLTransAsyncOnline releases
        // the PIN callback waiting on pinLatch.
        @Override
        public void run() {
            try {
                // Reads contactlessCallBack only when the thread actually starts, so the field
                // must already hold the listener built by startCLTransAsyncOnline. A
                // RemoteException leaves CLResult unchanged and only prints the trace.
                CLResult = SDKInstance.mEmvCore.procContactlessTransNoBlock_DPAS(contactlessCallBack);
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                // Runs whether the kernel call returns or throws. Clearing isComplete ends the
                // wait loop in completeCLTransAsyncOnline. Counting startLatch down releases
                // startCLTransAsyncOnline when the kernel finished without ever sending 0x0B0E.
                isComplete = false;
                if (startLatch != null) {
                    startLatch.countDown();
                }
            }
        }
    });

    /**
     * Structure (Singleton Mode)
     */
    private TransProcess() {

    }

    /**
     * Returns the shared instance, creating it on first use. The reflective manager load is
     * retried on every call while either static field is null, so on a device where the load fails
     * the attempt repeats each time.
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

    /**
     * Looks up the manager class by name and creates an instance with Class.newInstance. Any
     * failure, such as the class not existing on this device, is printed and leaves both fields as
     * they were, which is null on first use.
     */
    public static void initWpos() {
        try {
            JalraRixManagerClass = Class.forName("android.os.JalraRixManager");
            JalraRixManager = JalraRixManagerClass.newInstance();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds an EmvParam for the given transaction type from the terminal setting. Identifiers and
     * names are copied as strings, 9F33 and 9F35 go through FormatUtils.parseHexInts, and flag
     * settings go through parseInts. PSE selection is fixed at 1 and the DRL flag at "1". Returns
     * null when checkTerminalSettingIsValid returns true or any setter throws RemoteException.
     */
    public static EmvParam getEMVParamFromTerminalSetting(TerminalSetting terminalSetting, int iTransType, Context context) {
        Logger.log(TAG, "getEMVParamFromTerminalSetting|terminalSetting:" + terminalSetting.toString());
        Logger.log(TAG, "getEMVParamFromTerminalSetting|transType:" + iTransType);
        // A true result from checkTerminalSettingIsValid ends the method here with null, after
        // only the two log lines; no EmvParam is created in that case.
        if (terminalSetting.checkTerminalSettingIsValid()) {
            Logger.loge(TAG, "getEMVParamFromTerminalSetting-checkTerminalSettingIsValid");
            return null;
        }
        // The setters below can throw RemoteException, so they share one try block. A failure
        // partway through discards the partly filled object and returns null.
        EmvParam emvParam = new EmvParam(context);
        try {
            emvParam.setTransType(iTransType);
            emvParam.setTermId(terminalSetting.getTerminalId_9F1C());
            emvParam.setMerchId(terminalSetting.getMerchantId_9F16());
            emvParam.setMerchName(terminalSetting.getMerchantName());

            // Terminal capabilities arrive as hex text and are converted by parseHexInts. The
            // extended capabilities from 9F40 are passed on as the raw string without conversion.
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

            // The offline PIN retry display setting is a string converted with parseInts before it
            // reaches EmvParam. The force-online and default DDOL and TDOL flags below are handled
            // the same way.
            emvParam.setGetDataPIN(FormatUtils.parseInts(terminalSetting.getDisplayOfflinePINRetryTime()));

            //是否强制联机
            emvParam.setForceOnline(FormatUtils.parseInts(terminalSetting.getForceOnline()));

            emvParam.setSupportDefaultDDOL(FormatUtils.parseInts(terminalSetting.getSupportDefaultDDOL()));
            emvParam.setSupportDefaultTDOL(FormatUtils.parseInts(terminalSetting.getSupportDefaultTDOL()));

            emvParam.setTermTransQuali(terminalSetting.getTTQ_9F66());
            emvParam.setSupportPSESel(1);//1:支持 0:不支持
            // This overload sets the DRL flag to "1" on every call. The four-argument overload
            // copies it from the settings, and only when that value is not empty.
            emvParam.setDRLSupportFlag("1");

            emvParam.setMerchCateCode(terminalSetting.getMCC_9F15());

        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
        return emvParam;
    }

    /**
     * Same mapping as the three-argument overload, with three differences: an optional 9C
     * transaction type, a DRL flag taken from the settings only when non-empty, and data-capture
     * flag 1. Every transaction flow in this class builds its EmvParam through this overload and
     * treats a null result as an error before touching setParam.
     */
    public static EmvParam getEMVParamFromTerminalSetting(TerminalSetting terminalSetting, int iTransType, String azTransType9C, Context context) {
        Logger.log(TAG, "getEMVParamFromTerminalSetting|terminalSetting:" + terminalSetting.toString());
        Logger.log(TAG, "getEMVParamFromTerminalSetting|transType:" + iTransType);
        // A true result from the setting check returns null before any EmvParam exists. The flows
        // then return their own parameter error code without calling setParam.
        if (terminalSetting.checkTerminalSettingIsValid()) {
            Logger.loge(TAG, "getEMVParamFromTerminalSetting-checkTerminalSettingIsValid");
            return null;
        }
        EmvParam emvParam = new EmvParam(context);
        try {
            emvParam.setTransType(iTransType);
            // Only a non-empty 9C string is passed to setTransType9C. A null or empty one leaves
            // 9C as EmvParam holds it after setTransType.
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

            // Without a DRL value in the settings, setDRLSupportFlag is not called at all, so
            // EmvParam keeps whatever it had.
            if (!TextUtils.isEmpty(terminalSetting.getDRLSupportFlag())) {
                emvParam.setDRLSupportFlag(terminalSetting.getDRLSupportFlag());
            }

            emvParam.setSupportPSESel(1);//1:支持 0:不支持

            // Set to 1 on every call of this overload; the three-argument overload never sets it.
            emvParam.setUcDataCaptureFlag(1);

            emvParam.setMerchCateCode(terminalSetting.getMCC_9F15());

            // Both log lines read the values back from emvParam, so they show what the object
            // holds after every setter has run.
            Logger.log(TAG, "getEMVParamFromTerminalSetting|setTransType9C2:" + emvParam.getTransType9C());
            Logger.log(TAG, "getEMVParamFromTerminalSetting:\n" + "EMVParam" + emvParam.print());

        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
        return emvParam;
    }


    /**
     * Parses the candidate list passed with callback 0x0B01 by working on its hex text. The third
     * byte holds the number of candidates, and everything after it is split into one part per
     * candidate, each decoded from hex to UTF-8 text. Returns null for null, empty or short input,
     * and when the count does not match the number of parts. Every caller passes the result
     * straight to processMutilAID.
     */
    public static String[] getAidCandidateList(byte[] callbackData) {
        if (callbackData == null || callbackData.length == 0) {
            Log.e(TAG, "callbackData not valid");
            return null;
        }

        // The substrings below use hex characters 0 to 6, which is the first three bytes, so
        // shorter input is refused before they run.
        if (callbackData.length < 6) {
            Log.e(TAG, "callbackData.length < offset");
            return null;
        }

        String strData = ByteUtil.bytes2HexString(callbackData);

        String iCheckIndexStr = strData.substring(0, 2);

        // Characters 4 and 5 are the two hex digits of the third byte. For a byte 0x02 the
        // substring is "02" and the count is 2.
        String aidCandidateNumStr = strData.substring(4, 6);
        int aidCandidateNum = Integer.parseInt(aidCandidateNumStr);
        Logger.log(TAG, "getAidCandidateList|aidCandidateNum= " + aidCandidateNum);

        String appDataStr = strData.substring(6);
        // Candidates are separated by the hex text "000A", so the split works on the string form.
        // For hex "4150000A4243" the parts are "4150" and "4243". String.split drops trailing
        // empty strings, so a list that ends with the separator still yields one part per
        // candidate.
        String[] appData = appDataStr.split("000A");
        // When the count byte and the number of parts disagree, nothing is returned rather than a
        // partial list.
        if (appData.length != aidCandidateNum) {
            Log.e(TAG, "appData.length != aidCandidateNum");
            return null;
        }

        String[] aidStrArray = new String[appData.length];
        for (int i = 0; i < appData.length; i++) {
            // Each part goes back from hex to bytes and is decoded as UTF-8, so the array holds
            // readable names; "4150" becomes "AP".
            aidStrArray[i] = ByteUtil.fromUtf8(ByteUtil.hexString2Bytes(appData[i]));
            Logger.log(TAG, "aidStrArray[" + i + "]:" + aidStrArray[i]);
        }
        return aidStrArray;
    }

    /**
     * Runs a contact transaction only as far as card authentication and
     * procContactTransNoCVMNoOnline. The listener answers just application choice and amount, so
     * no PIN or online callback is served. Returns that last call's raw result; fixed codes for a
     * null EmvParam and for selection and read failures; 0 for type 9 when cardAuth gives -8; and
     * -1 on RemoteException.
     */
    public int doContactSimplify(Activity context, TransInfoBean transInfoBean, ProcessInterface processInterface) {
        Logger.log(TAG, "doContactSimplify|start");
        // Only 0x0B01 and 0x0B03 are handled. Every other command returns 0 with outData and
        // outLength left untouched.
        ICallbackListener iCallbackListener = new ICallbackListener.Stub() {
            @Override
            public int emvCoreCallback(int command, byte[] inData, byte[] outData, int[] outLength) throws RemoteException {
                Logger.log(TAG, "doContactSimplify start command " + command);
                Logger.log(TAG, "doContactSimplify start command:0x" + ByteUtil.intToHexString(command));
                Logger.log(TAG, "doContactSimplify inData = " + ByteUtil.bytes2HexString(inData));
                switch (command) {
                    case 0x0B01: {//select app
                        Logger.log(TAG, "doContactSimplify|CALLBACK_NOTIFY:");
                        String[] aidCandidateList = getAidCandidateList(inData);
                        // processMutilAID returns the chosen index, cast to one byte; outLength[0]
                        // set to 1 tells the kernel one byte was written.
                        outData[0] = (byte) processInterface.processMutilAID(aidCandidateList);
                        outLength[0] = 1;
                    }
                    break;
                    case 0x0B03: {//取金额
                        Logger.log(TAG, "doContactSimplify|CALLBACK_AMOUNT:");
                        byte[] amout = null;
                        // An amount already set on the TransInfoBean wins, and setTransAmount is
                        // asked only when it is null. The string's bytes in the platform charset
                        // are copied as they are, so "100" goes out as the three bytes 31 30 30.
                        if (transInfoBean.transAmount != null) {
                            amout = transInfoBean.transAmount.getBytes();
                        } else {
                            amout = processInterface.setTransAmount().getBytes();
                        }
                        System.arraycopy(amout, 0, outData, 0, amout.length);
                        outLength[0] = amout.length;
                        Logger.log(TAG, "doContactSimplify|CALLBACK_AMOUNT outData " + ByteUtil.bytes2HexString(outData));
                    }
                    break;
                    default:
                        break;
                }
                return 0;
            }
        };

        int ret = -1;

        try {

            // Every flow that starts a transaction calls transInit first, then builds the
            // parameters from the TransInfoBean and sets them, then selects. This method keeps
            // that order.
            SDKInstance.mEmvCore.transInit();
            Logger.log(TAG, "doContactSimplify|transInit");
            //set contact EMV Param
            EmvParam emvParam = TransProcess.getEMVParamFromTerminalSetting(transInfoBean.getTerminalSetting(), transInfoBean.getTransType(), transInfoBean.getTransType9C(), context);
            Logger.log(TAG, "doContactSimplify|getEMVParamFromTerminalSetting");
            if (emvParam == null) {
                return 67239954;
            }

            // The kernel receives the parameters in the byte form produced by
            // EmvParam.toByteArray.
            SDKInstance.mEmvCore.setParam(emvParam.toByteArray());
            Logger.log(TAG, "doContactSimplify|setParam");

            // Mode 1 is the value every contact flow here passes to appSel, and 2 is the value
            // every contactless flow passes. A result of -2 and any other non-zero result map to
            // two different fixed codes.
            ret = SDKInstance.mEmvCore.appSel(1, transInfoBean.getTransNumber(), iCallbackListener);
            Logger.log(TAG, "doContactSimplify|appSel result: " + ret);
            if (ret == -2) {
                return 67174417;
            } else if (ret != 0) {
                return 67174401;
            }

            // readAppData gets the same listener, so an amount request during reading is answered
            // the same way as during selection.
            ret = SDKInstance.mEmvCore.readAppData(iCallbackListener);
            Logger.log(TAG, "doContactSimplify|readAppData result: " + ret);
            if (ret != 0) {
                return 67174402;
            }

            ret = SDKInstance.mEmvCore.cardAuth();
            Logger.log(TAG, "doContactSimplify|cardAuth result: " + ret);
            // Only -8 together with transaction type 9 ends the flow early with 0. A -8 for
            // another type, and every other cardAuth result, continues to the next step.
            if (ret == -8) {//refund
                if (transInfoBean.getTransType() == 9) {
                    Log.d(TAG, "doContactSimplify: refund transtype AAC");
                    return 0;
                }
            }

            // Its result is returned unchanged, so callers get the kernel's own code from this
            // step rather than a mapped one.
            ret = SDKInstance.mEmvCore.procContactTransNoCVMNoOnline();
            Logger.log(TAG, "doContactSimplify|procContactTransNoCVMNoOnline result = " + ret);
            return ret;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Runs a contact EMV transaction and completes it with the online result once the kernel asks for it.
     *
     * @return 0 on success, otherwise an error code
     */
    public int doContactTransAsyncOnline(final Activity activity, TransInfoBean commonParam,
                                         final ProcessInterface process) {
        // Unlike contactTrans, the processing step here can come back with 117 instead of
        // finishing. The method then asks processOnline itself and passes the answer to
        // procContactTransOnlineResults. Between reading and processing it shows the PAN and lets
        // the application stop the transaction through interruptibleEMV.
        Logger.log("TransProcess", "doContactTransAsyncOnline|start");
        // One listener serves appSel, readAppData, cardAuthListener, procContactTransNoBlock and
        // procContactTransOnlineResults, and each of those calls gets the same object.
        ICallbackListener.Stub callbackListener = new ICallbackListener.Stub() {
            @Override
            public int emvCoreCallback(final int callbackCmd, final byte[] inData, byte[] outData, int[] outDataLen) throws RemoteException {
                Logger.log("TransProcess", "doContactTransAsyncOnline|emvCoreCallback inData:" + HEX.bytesToHex(inData));

                Logger.log("TransProcess", "doContactTransAsyncOnline| start command:0x" + ByteUtil.intToHexString(callbackCmd));
                Logger.log("TransProcess", "doContactTransAsyncOnline|emvCoreCallback command:" + callbackCmd);
                switch (callbackCmd) {
                    case 2817: // 0x0B01 CALLBACK_NOTIFY
                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_NOTIFY:");
                        String[] aid = getAidCandidateList(inData);
                        outData[0] = (byte) process.processMutilAID(aid);
                        outDataLen[0] = 1;
                        break;
                    case 2830: // 0x0B0E CALLBACK_PINN
                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_PINN:");
                        // For 0x0B0E, a PINSetting from ConfigTransTPK starts Acquirer PIN entry
                        // with a nested listener. If ConfigTransTPK gives null and the bean holds
                        // a setting, only a zero byte is written back. With neither, outData is
                        // left untouched and the callback still returns 0.
                        PINSetting ps = process.ConfigTransTPK();
                        if (ps == null) {
                            if (commonParam.getPinSetting() != null) {
                                commonParam.getPinSetting();
                                outData[0] = 0x00;
                                outDataLen[0] = 1;
                            }
                        } else {
                            // The nested listener is driven by inData[0]: 1 prepares the pad and
                            // returns the button layout, 2 updates the display with the byte in
                            // inData[1], and 3 closes the pad and reports the outcome. It returns
                            // 0 for every step.
                            Acquirer.getInstance().startPINInput(ps, new jalrarix.sdk4.base.ICallbackListener.Stub() {
                                @Override
                                public int emvCoreCallback(final int callbackCmd, final byte[] inData, byte[] outData, int[] outDataLen) throws RemoteException {
                                    if (inData[0] == 0x01) {
                                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_PINN|PIN_CMD_PREPARE:");
                                        process.displayPINPAD();
                                        final PinPadConfig pinPadConfig = process.getPINPADButton();
                                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_PINN|PIN_CMD_PREPARE inData:" + HEX.bytesToHex(inData));
                                        byte pinType = inData[1],
                                                encryType = inData[2],
                                                targetLen = inData[3];
                                        // Bytes 4 to 13 are decoded with the platform charset into
                                        // a ten-character string for refreshPINPADLayout, along
                                        // with the three single bytes read before them.
                                        byte[] pan = Arrays.copyOfRange(inData, 4, 14);
                                        String cardNo = new String(pan);
                                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_PINN|PIN_CMD_PREPARE pinType:" + (pinType == 0x01 ? "OnlinePIN" : "OfflinePIN"));
                                        process.refreshPINPADLayout(pinType, encryType, targetLen, cardNo);
                                        // getCoordinateFromButton returns a 113-byte array that is
                                        // copied whole, so outData must hold at least 113 bytes,
                                        // and outDataLen reports 113.
                                        byte[] setOutData = getCoordinateFromButton(activity, pinPadConfig);
                                        System.arraycopy(setOutData, 0, outData, 0, setOutData.length);
                                        outDataLen[0] = setOutData.length;
                                    }

                                    if (inData[0] == 0x02) {
                                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_PINN|PIN_CMD_UPDATE:");
                                        process.updatePINPAD(inData[1]);
                                        outData[0] = 0;
                                        outDataLen[0] = 1;
                                    }

                                    if (inData[0] == 0x03) {
                                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_PINN|PIN_CMD_QUIT:");
                                        byte pinType = inData[1];
                                        byte[] pinBlock = null;
                                        byte bypass = 0x00;
                                        byte pinBlockLen = 0;
                                        // A PIN block is copied only when byte 1 is 0 and byte 2
                                        // is not; byte 3 then gives its length and the block
                                        // starts at byte 4. For input 03 00 01 08 followed by
                                        // eight bytes, the block is those eight bytes. Otherwise
                                        // null and length 0 are reported.
                                        if (pinType == 0x00) {
                                            bypass = inData[2];
                                            if (bypass != 0x00) {
                                                pinBlockLen = inData[3];
                                                pinBlock = Arrays.copyOfRange(inData, 4, pinBlockLen + 4);
                                            }
                                        }
                                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_PINN|PIN_CMD_QUIT inData:" + HEX.bytesToHex(inData));
                                        process.dismissPINPAD();
                                        process.pinPadResult(pinType, bypass, pinBlockLen, pinBlock);
                                        outData[0] = 0x00;
                                        outDataLen[0] = 1;
                                    }
                                    return 0;
                                }
                            });
                        }
                        break;
                    case 2819: // 0x0B03 CALLBACK_AMOUNT
                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_AMOUNT:");
                        // Same amount rule as the other flows: the bean's amount when set, else
                        // setTransAmount, sent as its platform-charset bytes.
                        byte[] amount = commonParam.transAmount != null ? commonParam.transAmount.getBytes() : process.setTransAmount().getBytes();
                        System.arraycopy(amount, 0, outData, 0, amount.length);
                        outDataLen[0] = amount.length;
                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_AMOUNT outData " + ByteUtil.bytes2HexString(outData));
                        break;
                    case 2821: // 0x0B05 CALLBACK_ONLINE
                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_ONLINE:");
                        OnlineResult oc = process.processOnline();
                        // A quick-chip answer is turned into an approval before packing: DE39
                        // becomes "00" and the status 0, whatever processOnline set.
                        if (oc != null && oc.isQuickChip()) {
                            oc.setDE39("00");
                            oc.setTransStatus(0);
                        }
                        byte[] returnBytes = oc.getBytes();
                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_ONLINE|returnBytes : " + ByteUtil.bytes2HexString(returnBytes));
                        System.arraycopy(returnBytes, 0, outData, 0, returnBytes.length);
                        outDataLen[0] = returnBytes.length;
                        break;
                    case 2818: // 0x0B02 CALLBACK_PIN
                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_PIN:");
                        // Same three PIN pad steps as the nested 0x0B0E listener, answered
                        // directly in this callback instead of through Acquirer.
                        if (inData[0] == 0x01) {  //0x01 PIN_CMD_PREPARE
                            Logger.log("TransProcess", "doContactTransAsyncOnline|PIN_CMD_PREPARE:" + HEX.bytesToHex(inData));
                            process.displayPINPAD();
                            final PinPadConfig pinPadConfig = process.getPINPADButton();
                            Logger.log("TransProcess", "doContactTransAsyncOnline|PIN_CMD_PREPARE inData:" + HEX.bytesToHex(inData));
                            byte pinType = inData[1],
                                    encryType = inData[2],
                                    targetLen = inData[3];
                            byte[] pan = Arrays.copyOfRange(inData, 4, 14);
                            String cardNo = new String(pan);
                            process.refreshPINPADLayout(pinType, encryType, targetLen, cardNo);
                            byte[] setOutData = getCoordinateFromButton(activity, pinPadConfig);
                            System.arraycopy(setOutData, 0, outData, 0, setOutData.length);
                            outDataLen[0] = setOutData.length;
                            Logger.log("TransProcess", "doContactTransAsyncOnline|PIN_CMD_PREPARE outData:" + HEX.bytesToHex(outData));
                        }

                        if (inData[0] == 0x02) {  //0x02 PIN_CMD_UPDATE
                            Logger.log("TransProcess", "doContactTransAsyncOnline|PIN_CMD_UPDATE:" + HEX.bytesToHex(inData));
                            process.updatePINPAD(inData[1]);
                            outData[0] = 0;
                            outDataLen[0] = 1;
                        }
                        if (inData[0] == 0x03) {  //0x03 PIN_CMD_QUIT
                            Logger.log("TransProcess", "doContactTransAsyncOnline|PIN_CMD_QUIT:" + HEX.bytesToHex(inData));
                            byte pinType = inData[1];
                            byte[] pinBlock = null;
                            byte bypass = 0x00;
                            byte pinBlockLen = 0;
                            if (pinType == 0x00) {
                                bypass = inData[2];
                                if (bypass != 0x00) {
                                    pinBlockLen = inData[3];
                                    pinBlock = Arrays.copyOfRange(inData, 4, pinBlockLen + 4);
                                }
                            }
                            process.dismissPINPAD();
                            process.pinPadResult(pinType, bypass, pinBlockLen, pinBlock);
                            outData[0] = 0x00;
                            outDataLen[0] = 1;
                        }
                        break;
                    case 2822: // 0x0B06 CALLBACK_ADVICE
                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_ADVICE:");
                        // The raw advice data goes to the application, and a single zero byte
                        // acknowledges it to the kernel.
                        process.processAdvice(inData);
                        outData[0] = 0x00;
                        outDataLen[0] = 1;
                        break;
                    case 2823: // 0x0B07 CALLBACK_PINRESULT
                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_PINRESULT:");
                        process.displayOfflinePinVerifyResult();
                        // Reports the verify result through pinPadResult with inData[0] first,
                        // then -1 and 0, and no block.
                        process.pinPadResult(inData[0], (byte) -1, (byte) 0, null);
                        outData[0] = 0x00;
                        outDataLen[0] = 1;
                        break;
                    case 2832: // 0x0B10
                        Logger.log("TransProcess", "doContactTransAsyncOnline| CALLBACK_OB10");
                        // Answers with the three bytes 9C 01 20 and length 3. The value is fixed
                        // here and does not come from the TransInfoBean or its 9C setting.
                        outData[0] = (byte) 0x9C;
                        outData[1] = (byte) 0x01;
                        outData[2] = (byte) 0x20;
                        outDataLen[0] = 3;
                        Logger.log("TransProcess", "doContactTransAsyncOnline| CALLBACK_OB10" + " outData " + ByteUtil.bytes2HexString(Arrays.copyOf(outData, outDataLen[0])));
                        break;
                }
                Logger.log("TransProcess", "doContactTransAsyncOnline|emvCoreCallback end:");
                return 0;
            }
        };
        try {
            // From here to the end, a RemoteException or any other exception returns the fixed
            // code after the catch.
            SDKInstance.mEmvCore.transInit();
            Logger.log("TransProcess", "doContactTransAsyncOnline|transInit");
            EmvParam emvParam = getEMVParamFromTerminalSetting(commonParam.getTerminalSetting(), commonParam.getTransType(), commonParam.getTransType9C(), activity);
            Logger.log("TransProcess", "doContactTransAsyncOnline|setUcDataCaptureFlag is ture");
            Logger.log("TransProcess", "doContactTransAsyncOnline|getEMVParamFromTerminalSetting");
            if (emvParam == null) {
                return 0x04020012; // 67239954
            }
            SDKInstance.mEmvCore.setParam(emvParam.toByteArray());
            Logger.log("TransProcess", "doContactTransAsyncOnline|setParam");
            // The selection result is kept until after the 9C read below, so that read happens
            // even when selection failed.
            int nCallResult = SDKInstance.mEmvCore.appSel(1, commonParam.getTransNumber(), callbackListener);
            Logger.log("TransProcess", "doContactTransAsyncOnline|appSel result: " + nCallResult);
            // 9C is read back only for the log, showing what the kernel holds after selection;
            // nothing here depends on it.
            byte[] tagTLV9CData = new byte[100];
            int[] outCount = new int[1];
            SDKInstance.mEmvCore.getTLV(0x9C, tagTLV9CData, outCount);
            Logger.log("TransProcess", "doContactTransAsyncOnline| CALLBACK_OB10" + " tagTLV9CData " + ByteUtil.bytes2HexString(Arrays.copyOf(tagTLV9CData, outCount[0])));
            if (nCallResult == -2) {
                return 0x04010011; // 67174417
            }
            if (nCallResult != 0) {
                return 0x04010001; // 67174401
            }
            // readAppData gets the same listener, so candidate or amount requests during reading
            // get the same answers as during selection.
            int readAppDataResult = SDKInstance.mEmvCore.readAppData(callbackListener);
            Logger.log("TransProcess", "doContactTransAsyncOnline|readAppData result: " + readAppDataResult);
            if (readAppDataResult != 0) {
                return 0x04010002; // 67174402
            }

            // getPanFromEMVCard may fill 5A from track data and may throw CommonException. Here
            // that exception ends in the general catch with the fixed code, not the exception's
            // own code.
            String cardNo = getPanFromEMVCard(SDKInstance.mEmvCore);
            process.displayPan(cardNo);
            // getAppData fills tag5F2A_str, which the next call sends with the PAN as "PAN,5F2A";
            // with PAN digits P and currency hex C the text is "P,C".
            getAppData();

            int transCheckResult = process.interruptibleEMV(cardNo + "," + tag5F2A_str);
            // A non-zero answer stops the card command through breakOffCommand and ends with a
            // fixed code. Zero goes on to PIN setup.
            if (transCheckResult != 0) {
                SDKInstance.mBankCard.breakOffCommand();
                return 0x040100FF; // 67174655
            }
            // The application's PIN setting from ConfigTransTPK takes priority over the bean's.
            // When both are null, configEMVPINSetting is not called.
            PINSetting p = process.ConfigTransTPK();
            if (p == null) {
                if (commonParam.getPinSetting() != null) {
                    Acquirer.getInstance().configEMVPINSetting(commonParam.getPinSetting());
                }
            } else {
                Acquirer.getInstance().configEMVPINSetting(p);
            }
            // cardAuthListener runs with the listener bound. Its result is only logged, and
            // processing continues with procContactTransNoBlock whatever it returns.
            int cardAuthListenerResult = SDKInstance.mEmvCore.cardAuthListener(callbackListener);
            Logger.log("TransProcess", "doContactTransAsyncOnline|cardAuthListener result: " + cardAuthListenerResult);
            // A result of 117 (0x75) means the code below must fetch the host answer and feed it
            // back. Any other value is mapped through contactReturn.
            int contactStateResult = SDKInstance.mEmvCore.procContactTransNoBlock(callbackListener);
            Logger.log("TransProcess", "doContactTransAsyncOnline|procContactTransNoBlock result: " + contactStateResult);
            // Both comparisons test the same value, since 0x75 is 117.
            if (contactStateResult == 0x75 || contactStateResult == 117) {
                OnlineResult oc = process.processOnline();
                if (oc != null && oc.isQuickChip()) {
                    oc.setDE39("00");
                    oc.setTransStatus(0);
                }
                Logger.log("Process" + ".CALLBACK_ONLINE" + "|processOnline : " + (oc != null ? ByteUtil.bytes2HexString(oc.getBytes()) : null));
                OnlineResults onlineResults = new OnlineResults();
                // A null OnlineResult yields status 0 here but still ends in the failure code
                // below, because only a non-null answer is sent to the kernel.
                int transStatus = oc != null ? oc.getTransStatus() : 0;

                if (oc != null) {
                    // The status goes out as one byte in hex, so status 1 becomes "01". DE39 and
                    // DE38 are hex-encoded with str2HexStr, while tag 91 data is passed as the
                    // OnlineResult holds it.
                    byte[] returnBytes = new byte[]{(byte) transStatus};
                    onlineResults.setExecuteResult(ByteUtil.bytes2HexString(returnBytes));
                    onlineResults.setAuthorizationResponseCode(ByteUtil.str2HexStr(oc.getDE39()));
                    onlineResults.setAuthorizationIDResponse(ByteUtil.str2HexStr(oc.getDE38()));
                    onlineResults.setAuthorizationData(oc.getTag91Data());
                    onlineResults.setScript(oc.packScriptData());
                    Logger.log("TransProcess", "doContactTransAsyncOnline|returnBytes: " + "\n" + onlineResults.print());
                    // A non-zero result from the kernel's online step maps to the same code as a
                    // missing OnlineResult; only 0 gives success.
                    int setDAOLResult = SDKInstance.mEmvCore.procContactTransOnlineResults(onlineResults, callbackListener);
                    Logger.log("TransProcess", "doContactTransAsyncOnline|procContactTransOnlineResults result: " + setDAOLResult);
                    if (setDAOLResult != 0) {
                        return 0x04010005; // 67174405
                    }
                    return 0; //OnLine success
                }
                return 0x04010005; // 67174405
            }
            return ReturnCodeUtil.contactReturn(contactStateResult);
        } catch (Exception e) {
            // Any exception, including CommonException from getPanFromEMVCard, is printed, and the
            // fixed code below is returned.
            e.printStackTrace();
        }
        return 0x040100FF;  // 67174655
    }

    // 接触式
    public int contactTrans(final Activity activity, final TransInfoBean transInfoBean, final ProcessInterface processInterface) {
        // Runs a complete contact transaction in which procContactTrans drives online and advice
        // through the listener's callbacks instead of returning 117. The cardAuth result is only
        // logged. Any non-zero procContactTrans result maps to one fixed code. A CommonException
        // from reading the PAN returns that exception's own code.
        Logger.log("TransProcess", "contactTrans|start");

        // One listener for appSel, readAppData and procContactTrans. The online answer is produced
        // inside callback 2821 during processing, not after the processing call.
        ICallbackListener listener = new ICallbackListener.Stub() {

            @Override
            public int emvCoreCallback(int cmd, byte[] inData, byte[] returnbuff, int[] retVal) throws RemoteException {
                Logger.log("TransProcess", "contactTrans|emvCoreCallback inData len:" + (inData == null ? 0 : inData.length));
                Logger.log("TransProcess", "contactTrans| start command:0x" + ByteUtil.intToHexString(cmd));
                Logger.log("TransProcess", "contactTrans|emvCoreCallback command:" + cmd);
                switch (cmd) {

                    case 2817: // CALLBACK_NOTIFY
                        Logger.log("TransProcess", "contactTrans|CALLBACK_NOTIFY:");
                        // The index chosen by the application goes back as a single byte with
                        // length 1.
                        String[] aids = getAidCandidateList(inData);
                        returnbuff[0] = (byte) processInterface.processMutilAID(aids);
                        retVal[0] = 1;
                        break;
                    case 2818: // CALLBACK_PIN
                        Logger.log("TransProcess", "contactTrans|CALLBACK_PIN:");
                        // Prepare step: the application shows the pad and supplies its button
                        // layout. It receives the three flag bytes and the ten-byte text from
                        // inData before the coordinates are returned to the kernel.
                        if (inData[0] == 0x01) {
                            Logger.log("TransProcess", "contactTrans|PIN_CMD_PREPARE:");
                            processInterface.displayPINPAD();
                            //需要确保button是填好的
                            PinPadConfig button = processInterface.getPINPADButton();
                            Logger.log("TransProcess", "ContactTrans|PIN_CMD_PREPARE inData len:" + inData.length);

                            byte pinType = inData[1];   //密码类型 0x00：脱机PIN 0x01：联机PIN
                            byte btnType = inData[2];
                            byte bypass_flag = inData[3];
                            // Bytes 4 to 13 become a ten-character string in the platform charset.
                            byte[] btnStatus = Arrays.copyOfRange(inData, 4, 14);
                            String initail_text = new String(btnStatus);
                            processInterface.refreshPINPADLayout(pinType, btnType, bypass_flag, initail_text);

                            byte[] output = getCoordinateFromButton(activity, button);
                            System.arraycopy(output, 0, returnbuff, 0, output.length);
                            retVal[0] = output.length;//返回参数长度
                            Logger.log("TransProcess", "ContactTrans|PIN_CMD_PREPARE outData:" + HEX.bytesToHex(returnbuff));
                        }
                        if (inData[0] == 0x02) {
                            Logger.log("TransProcess", "ContactTrans|PIN_CMD_UPDATE:");
                            processInterface.updatePINPAD(inData[1]);//更新PIN显示
                            returnbuff[0] = 0;
                            retVal[0] = 1;
                        }
                        // Quit step: a block is copied only for type 0 with a non-zero status
                        // byte, using byte 3 as its length.
                        if (inData[0] == 0x03) {
                            Logger.log("TransProcess", "contactTrans|PIN_CMD_QUIT:");
                            byte pinType = inData[1];
                            //获取基础数据
                            byte byteStatus = 0, len = 0;
                            byte[] pin_block = null;
                            if (pinType == 0x00) {   //脱机PIN
                                byteStatus = inData[2];
                                if (byteStatus != 0x00) {
                                    len = inData[3]; //PIN密文数据长度
                                    pin_block = Arrays.copyOfRange(inData, 4, len + 4);
                                }
                            }
                            //关闭PIN输入
                            processInterface.dismissPINPAD();
                            processInterface.pinPadResult(pinType, byteStatus, len, pin_block);
                            returnbuff[0] = 0;
                            retVal[0] = 1;
                        }
                        break;
                    case 2819: // CALLBACK_AMOUNT
                        Logger.log("TransProcess", "contactTrans|CALLBACK_AMOUNT:");
                        byte[] amount;
                        // Amount: the bean's value first, setTransAmount only when it is null.
                        if (transInfoBean.transAmount != null) {
                            amount = transInfoBean.transAmount.getBytes();
                        } else {
                            amount = processInterface.setTransAmount().getBytes();
                        }
                        System.arraycopy(amount, 0, returnbuff, 0, amount.length);
                        retVal[0] = amount.length;
                        Logger.log("TransProcess", "contactTrans|CALLBACK_AMOUNT outData " + ByteUtil.bytes2HexString(returnbuff));
                        break;
                    case 2821: // CALLBACK_ONLINE
                        Logger.log("TransProcess", "contactTrans|CALLBACK_ONLINE:");
                        // Quick-chip answers become approvals before packing, as in
                        // doContactTransAsyncOnline.
                        OnlineResult onlineResult = processInterface.processOnline();
                        if((onlineResult != null) && onlineResult.isQuickChip()){
                            onlineResult.setDE39("00");
                            onlineResult.setTransStatus(0);
                        }

                        byte[] returnBytes = onlineResult.getBytes();
                        Logger.log("TransProcess", "contactTrans|CALLBACK_ONLINE|returnBytes : " + ByteUtil.bytes2HexString(returnBytes));
                        System.arraycopy(returnBytes, 0, returnbuff, 0, returnBytes.length);
                        retVal[0] = returnBytes.length;
                        break;
                    case 2822: // CALLBACK_ADVICE
                        Logger.log("TransProcess", "contactTrans|CALLBACK_ADVICE:");
                        // Advice data is handed to the application and acknowledged with a single
                        // zero byte.
                        processInterface.processAdvice(inData);
                        returnbuff[0] = 0;
                        retVal[0] = 1;
                        break;
                    case 2830: // CALLBACK_PINN
                        Logger.log("TransProcess", "contactTrans|CALLBACK_PINN:");
                        //启动PIN输入
                        PINSetting pinSetting = processInterface.ConfigTransTPK();
                        if (pinSetting == null){
                            if (transInfoBean.getPinSetting() != null){
                                transInfoBean.getPinSetting();
                                returnbuff[0] = 0;
                                retVal[0] = 1;
                            }
                        } else {
                            // Starts PIN entry through Acquirer with a nested listener that
                            // handles the same prepare, update and quit steps as callback 2818.
                            // The nested listener returns 0 for every step.
                            Acquirer.getInstance().startPINInput(pinSetting,new jalrarix.sdk4.base.ICallbackListener.Stub() {
                                @Override
                                public int emvCoreCallback(int cmd, byte[] inData, byte[] returnbuff, int[] retVal) throws RemoteException {
                                    if (inData[0] == 0x01) {
                                        Logger.log("TransProcess", "contactTrans|CALLBACK_PINN|PIN_CMD_PREPARE:");
                                        processInterface.displayPINPAD();
                                        //需要确保button是填好的
                                        PinPadConfig button = processInterface.getPINPADButton();
                                        Logger.log("TransProcess", "contactTrans|CALLBACK_PINN|PIN_CMD_PREPARE inData len:" + inData.length);
                                        byte pintype = inData[1]; //密码类型 0x00：脱机PIN 0x01：联机PIN
                                        byte button_type = inData[2];
                                        byte bypass_flag = inData[3];
                                        byte[] btnstatus = Arrays.copyOfRange(inData, 4, 14);
                                        String initail_text = new String(btnstatus);
                                        Logger.log("TransProcess", "contactTrans|CALLBACK_PINN|PIN_CMD_PREPARE pinType:" + ((pintype == 0x01) ? "OnlinePIN" : "OfflinePIN"));
                                        processInterface.refreshPINPADLayout(pintype, button_type, bypass_flag, initail_text);
                                        byte[] output = getCoordinateFromButton(activity, button);

                                        System.arraycopy(output, 0, returnbuff, 0, output.length);
                                        retVal[0] = output.length;//返回参数长度
                                    }
                                    if (inData[0] == 0x02) {
                                        Logger.log("TransProcess", "contactTrans|CALLBACK_PINN|PIN_CMD_UPDATE:");
                                        processInterface.updatePINPAD(inData[1]);//更新PIN显示
                                        returnbuff[0] = 0;
                                        retVal[0] = 1;
                                    }
                                    if (inData[0] == 0x03) {
                                        Logger.log("TransProcess", "contactTrans|CALLBACK_PINN|PIN_CMD_QUIT:");
                                        //获取基础数据
                                        byte pintype = inData[1];
                                        byte byteStatus = 0, len = 0;
                                        byte[] pin_block = null;
                                        if (pintype == 0x00) {   //脱机PIN
                                            byteStatus = inData[2];
                                            if (byteStatus != 0x00) {
                                                len = inData[3]; //PIN密文数据长度
                                                pin_block = Arrays.copyOfRange(inData, 4, len + 4);
                                            }
                                        }
                                        Logger.log("TransProcess", "contactTrans|CALLBACK_PINN|PIN_CMD_QUIT inData len:" + inData.length);
                                        //关闭PIN输入
                                        processInterface.dismissPINPAD();
                                        processInterface.pinPadResult(pintype, byteStatus, len, pin_block);
                                        returnbuff[0] = 0;
                                        retVal[0] = 1;
                                    }
                                    return 0;
                                }
                            });
                        }
                        break;
                    case 2823: // CALLBACK_PINRESULT
                        Logger.log("TransProcess", "contactTrans|CALLBACK_PINRESULT:");
                        processInterface.displayOfflinePinVerifyResult();
                        // Passes -1 and 0 as ints where the other flows cast them to byte; the
                        // values reported are the same.
                        processInterface.pinPadResult(inData[0], -1, 0, null);
                        returnbuff[0] = 0;
                        retVal[0] = 1;
                        break;

                }
                Logger.log("TransProcess", "contactTrans|emvCoreCallback end:");
                return 0;
            }

        };
        try {
            // Same start sequence as the other contact flows: transInit, then parameters, then
            // appSel with mode 1.
            SDKInstance.mEmvCore.transInit();
            Logger.log("TransProcess", "contactTrans|transInit");
            EmvParam emvParam = getEMVParamFromTerminalSetting(transInfoBean.getTerminalSetting(), transInfoBean.getTransType(), transInfoBean.getTransType9C(), activity);
            Logger.log("TransProcess", "contactTrans|getEMVParamFromTerminalSetting");
            if (emvParam == null) {
                return 67239954;
            }
            SDKInstance.mEmvCore.setParam(emvParam.toByteArray());
            Logger.log("TransProcess", "contactTrans|setParam");

            int appResult = SDKInstance.mEmvCore.appSel(1, transInfoBean.getTransNumber(), listener);
            Logger.log("TransProcess", "contactTrans|appSel result: " + appResult);
            if (appResult == -2) {
                return 67174417;
            } else if (appResult != 0) {
                return 67174401;
            }

            // A failed read ends the flow before the PAN is read.
            int readResult = SDKInstance.mEmvCore.readAppData(listener);
            Logger.log("TransProcess", "contactTrans|readAppData result: " + readResult);
            if (readResult != 0) {
                return 67174402;
            }

            // The PAN is read and shown before card authentication. getPanFromEMVCard may first
            // write a track-derived PAN into 5A.
            String pan = getPanFromEMVCard(SDKInstance.mEmvCore);
            processInterface.displayPan(pan);

            // The application's PIN setting wins over the bean's. With both null,
            // configEMVPINSetting is not called.
            PINSetting pinSetting = processInterface.ConfigTransTPK();
            if (pinSetting == null){
                if (transInfoBean.getPinSetting() != null){
                    Acquirer.getInstance().configEMVPINSetting(transInfoBean.getPinSetting());
                }
            }else {
                Acquirer.getInstance().configEMVPINSetting(pinSetting);
            }

            // cardAuth's result is only logged; procContactTrans runs next whatever it returned.
            int cardAuthResult = SDKInstance.mEmvCore.cardAuth();
            Logger.log("TransProcess", "contactTrans|cardAuth result: " + cardAuthResult);

            // procContactTrans serves PIN, online and advice through the listener during this one
            // call. Any non-zero result maps to a single fixed code.
            int trpResult = SDKInstance.mEmvCore.procContactTrans(listener);
            Logger.log("TransProcess", "contactTrans|procContactTrans result: " + trpResult);
            if (trpResult != 0) {
                return 67174404;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 67174655;
        } catch (CommonException e) {
            // A CommonException from getPanFromEMVCard returns its own code instead of a fixed
            // one.
            e.printStackTrace();
            return e.code;
        }
        return 0;
    }

    /**
     * Returns the PAN from tag 5A as hex digits. When 5A is empty, it takes the digits before the
     * first "D" of track 2, from the mag-stripe track data on path 5 or from tag 57 otherwise. It
     * then pads an odd count with "F" and writes the result back into 5A. Throws CommonException
     * only when the path-5 track read fails.
     */
    private static String getPanFromEMVCard(EmvCore mEmvCore) throws CommonException {

        String pan = null;
        byte[] outData = new byte[100];
        int[] outLen = new int[1];
        int result;
        try {
            // An empty 5A shows up as a zero reported length, which gives an empty hex string on
            // the next line.
            mEmvCore.getTLV(0x005A, outData, outLen);
            // 5A holds BCD digits, so bytes 12 34 56 give the text "123456".
            pan = ByteUtil.bytes2HexString(Arrays.copyOf(outData, outLen[0]));
            // 5A 为空时从磁道数据中取卡号并写回 5A
            if (TextUtils.isEmpty(pan)) {
                // The path is asked from the kernel rather than read from the kernalPath field, so
                // this static helper also works in contact flows, which never set that field.
                final int kernalPath = SDKInstance.mEmvCore.getPath();
                Logger.log("TransProcess", "kernalPath is getPan " + kernalPath);
                Logger.log("TransProcess", "getPanFromEMVCard kernalPath:" + kernalPath);
                if (kernalPath == 5) {
                    // On path 5, track 2 comes back as text, and the PAN is everything before the
                    // first "D", so "123456D2512" gives "123456".
                    result = SDKInstance.mEmvCore.getMagTrackData_MC(2, outData, outLen);
                    Logger.log("TransProcess", "getMagTrackData_MC|result:" + result);
                    if (result != 0) {
                        throw new CommonException(67305473);
                    }
                    Logger.log("TransProcess", "GetDataRecord:\u00a0track\u00a02\u00a0:" + (outLen[0]));
                    String track2 = ByteUtil.fromBytes(Arrays.copyOf(outData, outLen[0]));
                    Logger.log("TransProcess", "getPanFromEMVCard track info len:" + track2.length());

                    pan = track2.split("D")[0];
                    Logger.log("TransProcess", "getPanFromEMVCard pan:" + maskPan(pan));
                } else {
                    outData = new byte[100];
                    outLen = new int[1];
                    try {
                        // Tag 57 is binary, so its hex form is searched for "D" and the digits
                        // before it are taken as the PAN. A failed read leaves pan empty, and then
                        // nothing is written back.
                        result = SDKInstance.mEmvCore.getTLV(0x0057, outData, outLen);
                        Logger.log("TransProcess", "getTLV(57)|result:" + result);
                        if (result == 0) {
                            String tagTLV57 = HEX.bytesToHex(Arrays.copyOf(outData, outLen[0]));
                            Logger.log("TransProcess", "getEMVTransInfo tagTLV57 len:" + tagTLV57.length());
                            pan = tagTLV57.split("D")[0];
                            Logger.log("TransProcess", "getEMVTransInfo pan:" + maskPan(pan));
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                if (!TextUtils.isEmpty(pan)) {
                    // 5A holds whole bytes, so an odd number of digits gets an "F" pad before
                    // conversion: "1234567" becomes "1234567F", which is four bytes.
                    if (pan.length() % 2 != 0) {
                        pan += "F";
                    }
                    Logger.log("TransProcess", "pan: " + maskPan(pan));
                    // After this write, later reads of 5A, such as the C4 field in
                    // getSecurityDataList, see this PAN. The setTLV result is only logged.
                    int setResult = SDKInstance.mEmvCore.setTLV(0x005A, HEX.hexToBytes(pan));
                    Logger.log("TransProcess", "setTLV result: " + setResult);

                }
            }

            // The "F" pad is removed again before the PAN is returned for display.
            if (pan.endsWith("F")){
                pan = pan.replace("F","");
            }

            Logger.log("getPanFromEMVCard","pan:"+maskPan(pan));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return pan;
    }

    /**
     * Collects PAN, expiry, track 2 and card sequence number 5F34 into a CardInfoData. Track 2
     * comes from the path-5 track data or from tag 57, as in getPanFromEMVCard, but nothing is
     * written back to the kernel. Track 3 is set from a local that stays null.
     */
    private static CardInfoData getCardInfo(EmvCore mEmvCore, int kernalPath) throws CommonException {

        String pan = null;
        String track2 = null;
        String track3 = null;
        String expiration = null;
        CardInfoData cardInfoData = new CardInfoData();

        byte[] outData = new byte[100];
        int[] outLen = new int[1];
        int result;
        try {
            Logger.log("TransProcess", "getCardInfo kernalPath" + ":" + kernalPath);

            // The kernel path is a parameter here, not read from the kernel as in
            // getPanFromEMVCard.
            if (kernalPath == 5) {
                result = SDKInstance.mEmvCore.getMagTrackData_MC(2, outData, outLen);
                Logger.log("TransProcess", "getMagTrackData_MC|result:" + result);
                if (result != 0) {
                    throw new CommonException(67305473);
                }
                track2 = ByteUtil.fromBytes(Arrays.copyOf(outData, outLen[0]));
                Logger.log("TransProcess", "getCardInfo track info len:" + track2.length());

                pan = track2.split("D")[0];

                // The expiry is the four characters after the first separator, with "=" treated
                // like "D". For "123456D2512101" the index is 6 and the expiry is "2512".
                int index = track2.toUpperCase().replace('=', 'D').indexOf('D');
                expiration = track2.substring(index + 1, index + 5);
                Logger.log("TransProcess", "getCardInfo pan:" + maskPan(pan));
            } else {
                //取卡号
                outData = new byte[100];
                outLen = new int[1];
                try {
                    // On the other paths the hex text of tag 57 is used as track 2, with the same
                    // PAN and expiry rules.
                    result = SDKInstance.mEmvCore.getTLV(0x0057, outData, outLen);
                    Logger.log("TransProcess", "getTLV(57)|result:" + result);
                    if (result == 0) {
                        track2 = HEX.bytesToHex(Arrays.copyOf(outData, outLen[0]));
                        Logger.log("TransProcess", "getCardInfo tagTLV57 len:" + track2.length());
                        pan = track2.split("D")[0];

                        int index = track2.toUpperCase().replace('=', 'D').indexOf('D');
                        expiration = track2.substring(index + 1, index + 5);
                        Logger.log("TransProcess", "getCardInfo pan:" + maskPan(pan));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            //取卡片序列号
            byte[] data = new byte[100];
            int[] vlen = new int[1];
            // The card sequence number is read on every path and stored as hex; an empty tag gives
            // an empty string.
            mEmvCore.getTLV(0x5F34, data, vlen);
            String card_sn = ByteUtil.bytes2HexString(Arrays.copyOf(data, vlen[0]));
            Logger.log("TransProcess", "getCardInfo card_sn:" + card_sn);
            Logger.log("TransProcess", "getCardInfo card_sn len:" + vlen[0]);

            // A failed tag 57 read leaves PAN, expiry and track 2 null in the returned object.
            cardInfoData.setPan(pan);
            cardInfoData.setCardSN(card_sn);
            cardInfoData.setExpiration(expiration);
            cardInfoData.setTrack2(track2);
            cardInfoData.setTrack3(track3);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return cardInfoData;
    }

    /**
     * Keeps the first six and last four characters with four asterisks between them; null or fewer
     * than ten characters gives just "****". For "1234567890123456" the result is
     * "123456****3456".
     */
    private static String maskPan(String pan) {
        if (pan == null || pan.length() < 10) {
            return "****";
        }
        return pan.substring(0, 6) + "****" + pan.substring(pan.length() - 4);
    }

    /**
     * Builds the 113-byte PIN pad layout that the prepare step hands back to the kernel. The first
     * byte is the fixed mode value. generatePINPrepareData fills the rest from the thirteen
     * PinPadConfig buttons (digits 1 to 9 and 0, cancel, confirm, clear) and the activity, so
     * every button field must be set.
     */
    public static byte[] getCoordinateFromButton(Activity activity, PinPadConfig button) {
        byte[] output = new byte[113];
        byte pinpadmode = 105;//i 工作模式
        output[0] = pinpadmode;
        // The buffer is written in place, and its length stays 113 whatever the call fills.
        SDKInstance.mCore.generatePINPrepareData(output, button.btn1, button.btn2, button.btn3, button.btn4, button.btn5, button.btn6, button.btn7, button.btn8, button.btn9,button.btn0, button.btncancel, button.btnconfirm, button.btnclean,activity);
        Logger.log("TransProcess|getCoordinateFromButton|returnData = " + ByteUtil.bytes2HexString(output));
        return output;
    }

    /**
     * Runs a contactless transaction through the EMV kernel selected for the card.
     *
     * @param context            activity used for the PIN pad and the network state
     * @param transInfoBean      transaction data
     * @param processInterface   callbacks to the application
     * @return 0 on success, otherwise an error code
     */
    public int contactTransLess(final Activity context, final TransInfoBean transInfoBean, final ProcessInterface processInterface) {
        // Runs a whole contactless transaction with blocking kernel calls. After preprocessing and
        // appSel, the kernel path chooses the routine. Paths 2, 7 and 10, 8, 12, 13 and 15 each
        // run one scheme call and then show the PAN. Every other path reads application data,
        // configures PIN, authenticates and calls procContactlessTrans. Online answers are given
        // inside callback 0x0B05, which also sets tag 8A on paths 5, 6 and 11.
        Logger.log("TransProcess", "contactTransLess start  ");
        // Arguments are checked before the listener is built, so on this error contactlessCallBack
        // keeps whatever an earlier flow stored.
        if (null == context || null == transInfoBean || null == processInterface) {
            return 67239952;
        }

        // Stored in the shared field, replacing any listener an earlier contactless flow left
        // there.
        contactlessCallBack = new ICallbackListener.Stub() {
            @Override
            public int emvCoreCallback(int command, byte[] inData, byte[] outData, int[] outLength) throws RemoteException {
                int callbackResult = 0;
                // One-element array so the nested PIN listener can store its quit code where this
                // callback reads it after startPINInput returns.
                int[] pinResult = {0};
                Logger.log("TransProcess", "contactTransLess start command " + command);
                Logger.log("TransProcess", "contactTransLess start command:0x" + ByteUtil.intToHexString(command));
                Logger.log("TransProcess", "contactTransLess inData = " + ByteUtil.bytes2HexString(inData));
                switch (command) {
                    // online PIN input
                    case 0x0b0e:
                        PINSetting pinSetting = processInterface.ConfigTransTPK();
                        // The bean's setting replaces a null ConfigTransTPK result. Unlike the
                        // contact flows, PIN entry is started even when both are null.
                        if(null==pinSetting && transInfoBean.getPinSetting() != null){
                            pinSetting = transInfoBean.getPinSetting();
                        }
                        Acquirer.getInstance().startPINInput(pinSetting, new jalrarix.sdk4.base.ICallbackListener.Stub() {
                            @Override
                            public int emvCoreCallback(int command, byte[] inData, byte[] outData, int[] outLength) throws RemoteException {

                                // Prepare step: shows the pad, passes three flag bytes and the
                                // ten-byte text to refreshPINPADLayout, and returns the 113-byte
                                // button layout.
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
                                // Quit step: a block is read only when the code is 0 and the next
                                // byte is non-zero, with byte 3 as its length.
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

                                    // Only these five quit codes are kept for the kernel. Compared
                                    // as signed bytes they are -14, -4, -10, -7 and -5, the same
                                    // values the check after the switch accepts. Any other code
                                    // leaves pinResult at 0.
                                    if (kmc == (byte) 0xF2 || kmc == (byte) 0xFC || kmc == ((byte) 0xF6) || kmc == (byte) 0xF9 || kmc == (byte) 0xFB) {
                                        pinResult[0] = kmc;
                                    }

                                    outData[0] = (byte) 0;
                                    outLength[0] = 1;
                                }
                                Logger.log("PIN_stop pinResult:" + pinResult[0]);
                                // Returns the stored code for the quit step, and 0 for every other
                                // step or for quit codes outside the five.
                                return pinResult[0];
                            }
                        });

                        break;
                    // candidate application list
                    case 0x0b01: {
                        // The chosen candidate index goes back as one byte.
                        String[] multiAID = getAidCandidateList(inData);
                        outData[0] = (byte) processInterface.processMutilAID(multiAID);
                        outLength[0] = 1;
                        break;
                    }
                    // PIN pad events
                    case 0x0b02: {
                        // Direct PIN pad callback with the same three steps. Here the quit code is
                        // only reported to the application and is never returned to the kernel.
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
                        // Amount: the bean's value first, setTransAmount otherwise, copied as
                        // platform-charset bytes.
                        byte[] amount;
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
                        // Only tells the application to update its screen with the value 1.
                        // Nothing is written to outData, and the callback returns 0.
                        processInterface.onUIDisplay(1);
                        break;
                    }
                    // online authorisation
                    case 0x0b05: {
                        // Reads 56, 57 and 9F6B before the online request. On path 5, tags 56 and
                        // 57 are then replaced with the mag-stripe track data, and both are read
                        // again afterwards so the log shows the values the kernel now holds.
                        byte[] tagTLV56Data = new byte[100];
                        int[] tagTLV56Len = new int[1];
                        byte[] tagTLV57Data = new byte[100];
                        int[] tagTLV57Len = new int[1];
                        byte[] tagTLV9FData = new byte[100];
                        int[] tagTLV9FLen = new int[1];
                        SDKInstance.mEmvCore.getTLV(0x56, tagTLV56Data, tagTLV56Len);
                        byte[] tagTLV56Data_0 = Arrays.copyOf(tagTLV56Data, tagTLV56Len[0]);
                        Logger.log("TransProcess|getTLV|TAG56_0 length: " + tagTLV56Data_0.length);

                        SDKInstance.mEmvCore.getTLV(0x57, tagTLV57Data, tagTLV57Len);
                        byte[] tagTLV57Data_0 = Arrays.copyOf(tagTLV57Data, tagTLV57Len[0]);
                        Logger.log("TransProcess|getTLV|TAG57_0 length: " + tagTLV57Data_0.length);

                        SDKInstance.mEmvCore.getTLV(0x9f6b, tagTLV9FData, tagTLV9FLen);
                        Logger.log("TransProcess|getTLV|TAG9F6B_0: " + HEX.bytesToHex(Arrays.copyOf(tagTLV9FData, tagTLV9FLen[0])));


                        // Path 5 is the mag-stripe path named in the logs. Track 1 from
                        // getMagTrackData_MC(1) is stored in 56 as returned. Track 2 from
                        // getMagTrackData_MC(2) is treated as hex text and converted with
                        // hexToBytes before it goes into 57.
                        if(kernalPath == 5){
                            byte[] tag_0_0x56Data = new byte[100];
                            int res_0_0x56Dara[] = new int[1];
                            int res_0  = SDKInstance.mEmvCore.getMagTrackData_MC(1, tag_0_0x56Data, res_0_0x56Dara);
                            if (res_0 == 0) {
                                SDKInstance.mEmvCore.getTLV(0x56, tagTLV56Data_0, tagTLV56Len);

                                Logger.log("TransProcess|getTLV|TAG56_1 length: " + tagTLV56Len[0]);
                                byte[] magTrack56Data = Arrays.copyOf(tag_0_0x56Data, res_0_0x56Dara[0]);
                                Logger.log("Process.PATH_MAG|tagTLV56Data length : " + magTrack56Data.length);
                                int resSetTag56 = SDKInstance.mEmvCore.setTLV(0x56, magTrack56Data);
                                Logger.log("TransProcess| resSetTag56 : "+resSetTag56);
                            }

                            byte[] tag_0_0x57Data = new byte[100];
                            int res_0_0x57Dara[] = new int[1];
                            int res_1 = SDKInstance.mEmvCore.getMagTrackData_MC(2, tag_0_0x57Data, res_0_0x57Dara);
                            if (res_1 == 0 ) {
                                SDKInstance.mEmvCore.getTLV(0x57, tagTLV57Data_0, tagTLV57Len);
                                Logger.log("TransProcess|getTLV|TAG57_1 length: " + tagTLV57Len[0]);
                                byte[] magTrack57Data = Arrays.copyOf(tag_0_0x57Data, res_0_0x57Dara[0]);
                                String tagTLV57Str = new String(magTrack57Data);
                                Logger.log("Process.PATH_MAG|tagTLV57Data length : " + magTrack57Data.length);
                                // For track text "5413D251" the bytes stored in 57 are 54 13 D2
                                // 51.
                                int resSetTag57 = SDKInstance.mEmvCore.setTLV(0x57, HEX.hexToBytes(tagTLV57Str));
                                Logger.log("TransProcess| resSetTag57 : " + resSetTag57);
                            }
                        }

                        byte[] tagTLV56Data_2 = new byte[100];
                        int[] tagTLV56Len_2 = new int[1];
                        SDKInstance.mEmvCore.getTLV(0x56, tagTLV56Data_2, tagTLV56Len_2);
                        Logger.log("TransProcess|getTLV|TAG56_2 length: " + tagTLV56Len_2[0]);
                        tagTLV57Data = new byte[100];
                        tagTLV57Len = new int[1];
                        SDKInstance.mEmvCore.getTLV(0x57, tagTLV57Data, tagTLV57Len);
                        Logger.log("TransProcess|getTLV|TAG57_2 length: " + tagTLV57Len[0]);

                        OnlineResult onlineResult = processInterface.processOnline();
                        byte[] returnBytes = onlineResult.getBytes();
                        // The status is also kept in the transStatus field, where it stays after
                        // the transaction ends.
                        transStatus = onlineResult.getTransStatus();
                        Logger.log("Process.CALLBACK_ONLINE|returnBytes : " + ByteUtil.bytes2HexString(returnBytes));
                        // Paths 5, 6 and 11 also get tag 8A. Statuses 0 and 3 write DE39 when it
                        // is not empty, status 1 writes "Z3" through the same conversion, and any
                        // other status leaves 8A unchanged.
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
                        // The packed OnlineResult bytes are copied back as the callback's answer,
                        // with their length in outLength.
                        System.arraycopy(returnBytes, 0, outData, 0, returnBytes.length);
                        outLength[0] = returnBytes.length;
                        break;
                    }
                    // offline PIN verification result
                    case 0x0b07: {
                        // The application is told about the offline PIN verify result, and a zero
                        // byte acknowledges it. Unlike the contact flows, pinPadResult is not
                        // called here.
                        processInterface.displayOfflinePinVerifyResult();
                        outData[0] = 0;
                        outLength[0] = 1;
                        break;
                    }
                    // advice
                    case 0x0b06:
                        // Advice data is handed to the application and acknowledged with a zero
                        // byte.
                        processInterface.processAdvice(inData);
                        outData[0] = (byte) 0;
                        outLength[0] = 1;
                        break;
                    case 0x0b18:
                        // The raw outcome data goes to the application first. DF8116 and DF8129
                        // are then parsed only for the log. A parse failure is printed without
                        // changing the answer, which writes nothing.
                        Logger.log("TransProcess", "amex callback 0x0b18");
                        processInterface.onAmexOutCome(inData);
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
                        // Same fixed three-byte answer 9C 01 20 as in the contact flows.
                        outData[0] = (byte) 0x9c;
                        outData[1] = 0x01;
                        outData[2] = 0x20;
                        outLength[0] = 3;
                        Logger.log("TransProcess", "doContactTransAsyncOnline| CALLBACK_OB10 outData " + ByteUtil.bytes2HexString(Arrays.copyOf(outData, outLength[0])));
                        break;
                    default:
                        break;
                }
                // Only the online-PIN command can return non-zero: one of the five quit codes
                // stored by the nested listener is handed back to the kernel. Every other command
                // returns 0.
                if (command == 0x0b0e) {
                    int ret = pinResult[0];
                    if (ret == -14 || ret == -4 || ret == -10 || ret == -7 || ret == 0xFFFFFFFB) {
                        callbackResult = ret;
                    }
                }
                Log.e("emvCoreCallback ", "end resultCallBack : " + callbackResult);
                return callbackResult;
            }
        };

        try {
            // The kernel is reset before any data is loaded. The two loadData_MC calls below pass
            // each hex string with its byte count, three and two.
            SDKInstance.mEmvCore.transInit();
            Logger.log("TransProcess", "contactTransLess  transInit ");
            SDKInstance.mEmvCore.loadData_MC(HEX.hexToBytes("5F2000"), 3);
            SDKInstance.mEmvCore.loadData_MC(HEX.hexToBytes("8A00"), 2);
            EmvParam param;
            TerminalSetting terminalSetting = transInfoBean.getTerminalSetting();
            Logger.log("TransProcess", "contactTransLess  getTerminalSetting ");
            // A missing TerminalSetting and a null EmvParam return different codes, so the caller
            // can tell the two cases apart.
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
            // Preprocessing runs before selection with the same listener. Any non-zero result ends
            // the flow with one fixed code.
            int result = SDKInstance.mEmvCore.preProcessForContactless(contactlessCallBack);
            Logger.log("TransProcess", "contactTransLess|preProcessForContactless result=" + result);
            if (result != 0) {
                return 67239937;
            }
            result = SDKInstance.mEmvCore.appSel(2, transInfoBean.getTransNumber(), contactlessCallBack);
            Logger.log("TransProcess", "contactTransLess|appSel result = " + result);
            byte[] tagTLV9CData = new byte[100];
            int[] tagTLV9CLen = new int[1];
            // 9C is read back only for the log.
            SDKInstance.mEmvCore.getTLV(0x9C, tagTLV9CData, tagTLV9CLen);
            Logger.log("TransProcess", "doContactTransAsyncOnline| CALLBACK_OB10 tagTLV9CData " + ByteUtil.bytes2HexString(Arrays.copyOf(tagTLV9CData, tagTLV9CLen[0])));

            // The kernel path is read right after appSel, even when selection failed. It is kept
            // in kernalPath, which the 0x0B05 callback reads for its path-5 and 8A handling.
            kernalPath = SDKInstance.mEmvCore.getPath();
            Logger.log("TransProcess", "kernalPath is " + kernalPath);
            // A failed selection is mapped from both the path and the result through
            // ReturnCodeUtil.returnCode.
            if (result != 0) {
                return ReturnCodeUtil.returnCode(kernalPath, result);
            }

            // Path 2 (logged as JCB) runs the whole scheme routine in one call. The PAN is read
            // and shown even when that call failed, and a failure then maps to one fixed code.
            if (kernalPath == 2) {
                Logger.log("TransProcess", "kernalPath = Process.PATH_JCB");
                Logger.log("TransProcess", "procCLTrans_JCB start---");
                result = SDKInstance.mEmvCore.procCLTrans_JCB(contactlessCallBack);
                Log.d("TransProcess", "procCLTrans_JCB: " + result);
                //show pan
                String pan = null;
                try {
                    // A CommonException from getPanFromEMVCard returns its own code before
                    // displayPan runs.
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

            // Paths 7 and 10 (logged as AMEX) first tell the kernel whether any network is active;
            // a non-null active NetworkInfo counts as online whatever its type. A missing
            // network-state permission surfaces as an exception that is printed, and the routine
            // still runs.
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
                Logger.log("contactTransLess", "pan：" + (pan == null || pan.length() <= 4 ? pan : "****" + pan.substring(pan.length() - 4)));
                processInterface.displayPan(pan);
                if (result != 0) {
                    return 67239937;
                }
                return 0;
            }

            // Path 8 (logged as Discover) sets the same online flag through
            // setAppOnlineStatus_AMEX before its own routine, procCLTrans_DPAS.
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

            // Path 12 (logged as PURE) checks the network the same way before procCLTrans_PURE.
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

            // Path 13 runs procCLTrans_MIR without a network check.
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

            // Path 15 (logged as RuPay) maps a failure to a different code from the other scheme
            // branches.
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
                    return 67239941;
                }
                return 0;
            }

            // Every path not handled above, including paths 1 and 5, reads application data here
            // and continues with the general contactless routine.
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

            // PIN setting for the general routine: the application's first, the bean's if that is
            // null, none if both are null.
            PINSetting pinSetting = processInterface.ConfigTransTPK();
            if (null != pinSetting) {
                Acquirer.getInstance().configEMVPINSetting(pinSetting);
            } else {
                if(transInfoBean.getPinSetting() != null){
                    Acquirer.getInstance().configEMVPINSetting(transInfoBean.getPinSetting());
                }
            }
            Logger.log("TransProcess", "kernalPath: " + kernalPath);
            // cardAuth always runs, and its result ends the flow only when it is -24 on path 1.
            if (SDKInstance.mEmvCore.cardAuth() == -24 && kernalPath == 1) {
                Logger.log("TransProcess", "contactTransLess: cardAuth is error");
                return 67239940;
            }
            // procContactlessTrans serves online and PIN through the listener during this call.
            // Any non-zero result maps to one fixed code.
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
    }// Used to distinguish card type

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
        Logger.log("TransProcess", "doCLTransAsyncOnline start  ");
        if (context == null || transInfoBean == null || processInterface == null) {
            return 67239952;
        }

        // Unlike contactTransLess, the scheme paths use NoBlock routines, and tranAsyncOnline
        // supplies the host answer when they return 117. The general path handles 117 inline with
        // procContactlessTransOnlineResults.
        contactlessCallBack = new ICallbackListener.Stub() {
            @Override
            public int emvCoreCallback(int command, byte[] data, byte[] result, int[] len) throws RemoteException {
                // One-element array shared with the nested PIN listener that is started after the
                // switch.
                int[] pinResult = {0};
                int resultCallBack = 0;

                Logger.log("TransProcess", "doCLTransAsyncOnline start command " + command);
                Logger.log("TransProcess", "doCLTransAsyncOnline start command:0x" + ByteUtil.intToHexString(command));
                Logger.log("TransProcess", "doCLTransAsyncOnline inData = " + ByteUtil.bytes2HexString(data));// 参数

                switch (command) {
                    case 2817:
                        // multiple application selection
                        String[] candidateList = getAidCandidateList(data);
                        result[0] = (byte) processInterface.processMutilAID(candidateList);
                        len[0] = 1;

                        break;

                    // Direct PIN pad callback with the usual three steps. The quit code is
                    // reported to the application but not returned to the kernel.
                    case 2818:
                        // pin pad handling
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
                            result[0] = 0;
                            len[0] = 1;
                        }

                        break;

                    case 2821:
                        // Same 56, 57 and 9F6B handling as the online callback in
                        // contactTransLess, but without the 8A writes. This flow does those only
                        // on the general path after a 117 result.
                        byte[] tag56Data = new byte[100];
                        int len_56[] = new int[1];

                        byte[] tag57Data = new byte[100];
                        int len_57[] = new int[1];

                        byte[] tag9F6BData = new byte[100];
                        int len_9F6B[] = new int[1];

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
                            // Path 5: track 1 from the kernel goes into 56 as it is, and track 2
                            // is hex text converted to bytes for 57.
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
                        // The status is also kept in the transStatus field.
                        transStatus = onlineResult.getTransStatus();
                        Logger.log("Process.CALLBACK_ONLINE|returnBytes : " + ByteUtil.bytes2HexString(returnBytes));
                        // The packed answer is copied back with its length.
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

                        break;
                    // 0xB18 is the outcome callback 0x0B18 handled by the other contactless
                    // listeners. The data goes to onAmexOutCome, and two tags are parsed only for
                    // the log.
                    case 0xB18:
                        Logger.log("TransProcess", "amex callback 0x0b18");

                        //The Amex execution result is returned here
                        processInterface.onAmexOutCome(data);

                        try {
                            Map<String, String> map = null;
                            map = TlvUtil.unPack(data);
                            String DF8116 = map.get("DF8116");
                            String DF8129 = map.get("DF8129");
                            Logger.log("TransProcess", "amex tlvOutcome DF8116" + DF8116);
                            Logger.log("TransProcess", "amex tlvOutcome DF8129" + DF8129);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        break;
                    // 2832 is 0x0B10, answered with the same fixed three bytes as in the other
                    // flows.
                    case 2832:
                        Logger.log("TransProcess", "doCLTransAsyncOnline| CALLBACK_OB10");

                        result[0] = (byte) 0x9C;
                        result[1] = (byte) 0x01;
                        result[2] = (byte) 0x20;
                        len[0] = 3;
                        Logger.log("TransProcess", "doContactTransAsyncOnline| CALLBACK_OB10 outData " + ByteUtil.bytes2HexString(Arrays.copyOf(result, len[0])));

                        break;

                    case 2819:
                        // transaction amount
                        if (transInfoBean.transAmount != null) {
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
                // 2830 is 0x0B0E. It falls to the switch's default and is handled here instead, so
                // the check below reads pinResult after startPINInput returns.
                if (command == 2830) {
                    // online PIN entry
                    PINSetting pinSetting = processInterface.ConfigTransTPK();

                    if (pinSetting == null) {

                        if (transInfoBean.getPinSetting() != null) {

                            pinSetting = transInfoBean.getPinSetting();
                        }
                    }
                    // The bean's setting replaces a null ConfigTransTPK result, and PIN entry
                    // starts with whatever results, even null.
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
                                // pinResultCode is a signed byte, so a quit byte 0xFC compares
                                // equal to -4 here. The five accepted values match the check after
                                // this listener.
                                if (pinResultCode == -14 || pinResultCode == -4 || pinResultCode == -10 || pinResultCode == -7 || pinResultCode == -5)
                                    pinResult[0] = pinResultCode;
                                result[0] = 0;
                                len[0] = 1;
                            }
                            Logger.log("PIN_stop pinResult:" + pinResult[0]);
                            return pinResult[0];
                        }
                    });
                }

                // A stored quit code becomes this callback's return value to the kernel; every
                // other case returns 0.
                if (command == 2830) {
                    if (pinResult[0] == -14 || pinResult[0] == -4 || pinResult[0] == -10 || pinResult[0] == -7 || pinResult[0] == -5)
                        resultCallBack = pinResult[0];
                }
                Log.e("emvCoreCallback ", "end resultCallBack : " + resultCallBack);
                return resultCallBack;
            }
        };


        try {
            SDKInstance.mEmvCore.transInit();
            Logger.log("TransProcess", "doCLTransAsyncOnline  transInit ");

            // Both hex strings are loaded with their byte counts before the parameters, as in
            // contactTransLess.
            SDKInstance.mEmvCore.loadData_MC(HEX.hexToBytes("5F2000"), 3);

            SDKInstance.mEmvCore.loadData_MC(HEX.hexToBytes("8A00"), 2);

            TerminalSetting terminalSetting = transInfoBean.getTerminalSetting();
            Logger.log("TransProcess", "doCLTransAsyncOnline  getTerminalSetting ");
            if (terminalSetting == null) {
                //error
                return 67239953;
            }
            EmvParam emvParam = getEMVParamFromTerminalSetting(transInfoBean.getTerminalSetting(), transInfoBean.getTransType(), transInfoBean.getTransType9C(), context);
            // The bean's transaction type is also kept in the transType field.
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

            if (result != 0) {
                return 67239937;
            }


            result = SDKInstance.mEmvCore.appSel(2, transInfoBean.getTransNumber(), contactlessCallBack);
            Logger.log("TransProcess", "doCLTransAsyncOnline|appSel result = " + result);


            byte[] tag9CValue = new byte[100];
            int[] len9c = new int[1];
            SDKInstance.mEmvCore.getTLV(0x9C, tag9CValue, len9c);
            Logger.log("TransProcess", "doContactTransAsyncOnline| CALLBACK_OB10 tagTLV9CData " + ByteUtil.bytes2HexString(Arrays.copyOf(tag9CValue, len9c[0])));


            // The path is read right after appSel, before the result check, and kept in kernalPath
            // for the callback and tranAsyncOnline.
            kernalPath = SDKInstance.mEmvCore.getPath();
            Logger.log("TransProcess", "kernalPath is " + kernalPath);
            if (result != 0) {
                return ReturnCodeUtil.returnCode(kernalPath, result);
            }

            // Path 2 runs the JCB NoBlock routine. tranAsyncOnline then decides from its result
            // whether to fetch the host answer, using processingCLOnlineResults_JCB on 117.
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
                    return e.code;
                }
                processInterface.displayPan(pan);
                return tranAsyncOnline(result, kernalPath, processInterface);
            } else {


                // Path 8 sets the online flag before the Discover NoBlock routine, which here runs
                // on the calling thread, unlike in startCLTransAsyncOnline.
                if (kernalPath == 8) {
                    // Discover
                    try {
                        Logger.log("TransProcess", "kernalPath = Process.PATH_DISCVOER");
                        //每次交易都先检查一下WIFI
                        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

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
                    // Path 13 runs the MIR NoBlock routine without a network check.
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
                    // Path 12 runs the PURE NoBlock routine after the network check.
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
                    // Path 15 runs the RuPay NoBlock routine and reads the PAN before
                    // tranAsyncOnline handles its result.
                    result = SDKInstance.mEmvCore.procContectlessTransNoBlock_RuPay(contactlessCallBack);
                    Log.d("TransProcess", "procContectlessTransNoBlock_RuPay: " + result);
                    String pan = "";
                    try {
                        pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                    } catch (CommonException e) {
                        e.printStackTrace();
                        return e.code;
                    }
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
                    // Paths 7 and 10 run the AMEX NoBlock routine after the network check. The PAN
                    // is shown before tranAsyncOnline handles the result.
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

                    // All other paths read application data here. A failed read ends the flow
                    // before the PAN is read.
                    result = SDKInstance.mEmvCore.readAppData(contactlessCallBack);
                    Logger.log("TransProcess", "doCLTransAsyncOnline|readAppData result = " + result);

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

                    // PIN setting: the application's first, the bean's when that is null, none
                    // when both are null.
                    PINSetting pinSetting = processInterface.ConfigTransTPK();

                    if (pinSetting == null) {

                        if (transInfoBean.getPinSetting() != null) {

                            Acquirer.getInstance().configEMVPINSetting(transInfoBean.getPinSetting());
                        }
                    } else {
                        Acquirer.getInstance().configEMVPINSetting(pinSetting);
                    }

                    Logger.log("TransProcess", "kernalPath: " + kernalPath);

                    // Authentication runs on every general path; only -24 on path 1 ends the flow
                    // here.
                    int aulblRet = SDKInstance.mEmvCore.cardAuth();
                    if (aulblRet == -24 && kernalPath == 1) {
                        return 67239940;
                    }
                    // A result of 117 (0x75) from this call means the host answer must be fetched
                    // below.
                    result = SDKInstance.mEmvCore.procContactlessTransNoBlock(contactlessCallBack);

                    Logger.log("TransProcess", "TransProcess|procContactlessTransNoBlock:" + result);


                    if (result == 0x75) {
                        // 在线回调
                        OnlineResult onlineResult = processInterface.processOnline();
                        Logger.log("Process.CALLBACK_ONLINE|processOnline : " + ByteUtil.bytes2HexString(onlineResult.getBytes()));
                        OnlineResults onlineResults = new OnlineResults();

                        int transStatus = onlineResult.getTransStatus();
                        if (onlineResult != null) {
                            // Paths 5, 6 and 11 also write tag 8A from the answer before the
                            // results go to the kernel: DE39 for statuses 0 and 3 when not empty,
                            // and "Z3" for status 1.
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

                            // The status becomes one byte in hex, so status 3 is sent as "03".
                            byte[] executeResult = new byte[1];
                            executeResult[0] = (byte) transStatus;
                            onlineResults.setExecuteResult(ByteUtil.bytes2HexString(executeResult));
                            onlineResults.setAuthorizationResponseCode(ByteUtil.str2HexStr(onlineResult.getDE39()));
                            onlineResults.setAuthorizationIDResponse(ByteUtil.str2HexStr(onlineResult.getDE38()));
                            // Unlike doContactTransAsyncOnline, tag 91 data is hex-encoded with
                            // str2HexStr before it is passed on.
                            onlineResults.setAuthorizationData(ByteUtil.str2HexStr(onlineResult.getTag91Data()));
                            onlineResults.setScript(onlineResult.packScriptData());

                            // Only a zero result from the kernel gives success; anything else
                            // falls to the fixed code below.
                            result = SDKInstance.mEmvCore.procContactlessTransOnlineResults(onlineResults, contactlessCallBack);

                            Logger.log("TransProcess", "TransProcess|procContactTransOnlineResults result: " + result);

                            if (result == 0) {// OK
                                return 0;
                            }
                        }
                        return 67239960;
                    } else {

                        // paywave refund
                        if (kernalPath == 1 && transInfoBean.getTransType() == 9) {
                            // Path 1 with transaction type 9, logged as a refund, checks the first
                            // byte of 9F27 instead of mapping the kernel code. An empty 9F27 fails
                            // with a fixed code, a zero first byte runs the online exchange, and
                            // any other value returns 0.
                            Logger.log("TransProcess", "Alden TransProcess|procContactlessTransNoBlock:paywave refund ");

                            byte[] ScriptFlag = new byte[100];
                            int ScriptFlag_len[] = new int[1];
                            SDKInstance.mEmvCore.getTLV(0x9F27, ScriptFlag, ScriptFlag_len);
                            byte[] ScriptFlag2 = Arrays.copyOf(ScriptFlag, ScriptFlag_len[0]);
                            if (ScriptFlag2.length == 0) {
                                return 67240191;
                            }


                            byte[] Script = new byte[100];
                            int Script_len[] = new int[1];
                            SDKInstance.mEmvCore.getTLV(0x9F6C, Script, Script_len);
                            byte[] Script2 = Arrays.copyOf(Script, Script_len[0]);

                            // A first byte of 0 starts the same online exchange as a 117 result,
                            // but without the 8A handling.
                            if (ScriptFlag2[0] == (byte) 0X00) {

                                // 在线回调
                                OnlineResult onlineResult = processInterface.processOnline();
                                Logger.log("Process.CALLBACK_ONLINE|processOnline : " + ByteUtil.bytes2HexString(onlineResult.getBytes()));
                                OnlineResults onlineResults = new OnlineResults();

                                int transStatus = onlineResult.getTransStatus();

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

                            // Any other result that is not 117 is mapped through contactReturn.
                            return ReturnCodeUtil.contactReturn(result);
                        }


                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 67240191;
        }
    }

    /***
     * 开始挥卡，执行核心流程
     *
     * @return int 0:success else:具体失败原因
     */
    public int doCLSimplify(Activity ctx, TransInfoBean transInfo, ProcessInterface process) {
        // Contactless counterpart of doContactSimplify. The listener answers only candidate choice
        // and amount. Paths 13, 15, 7 and 10 run their NoCVMNoOnline routines. Every other path
        // stops after readAppData and returns 0 when the read succeeds.
        Logger.log("TransProcess", "doCLSimplify start  ");
        Log.d("TransProcess", "doCLSimplify|start");
        int ret = -1;
        // Only 2817 and 2819 are handled; every other command returns 0 with nothing written.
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
                        outputData[0] = (byte) process.processMutilAID(aid);
                        outLen[0] = 1;
                        break;
                    case 2819: // amount request
                        Logger.log("TransProcess", "doCLSimplify|CALLBACK_AMOUNT:");
                        byte[] amount;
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
                return 0;
            }
        };
        try {
            SDKInstance.mEmvCore.transInit();
            Logger.log("TransProcess", "doCLSimplify  transInit ");
            // Only the first of the two loadData_MC calls made by the other contactless flows is
            // done here.
            SDKInstance.mEmvCore.loadData_MC(HEX.hexToBytes("5F2000"), 3);

            TerminalSetting terminalSetting = transInfo.getTerminalSetting();
            Logger.log("TransProcess", "doCLSimplify  getTerminalSetting ");
            // The error codes here are written in hex. 0x04020011 is 67239953 and 0x04020012 is
            // 67239954, the same values the other contactless flows return for these two cases.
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

            // Mode 2 is the contactless value that every contactless flow passes to appSel.
            int type = 2;
            ret = SDKInstance.mEmvCore.preProcessForContactless(contactlessCallBack);
            Logger.log("TransProcess", "doCLSimplify|preProcessForContactless result=" + ret);
            if (ret != 0) {
                return 0x04020001;
            }

            ret = SDKInstance.mEmvCore.appSel(type, transInfo.getTransNumber(), contactlessCallBack);
            Logger.log("TransProcess", "doCLSimplify|appSel result = " + ret);
            // The path is read before the selection result is checked, so a failed selection is
            // mapped together with it.
            kernalPath = SDKInstance.mEmvCore.getPath();
            Logger.log("TransProcess", "kernalPath is " + kernalPath);
            if (ret != 0) {
                return ReturnCodeUtil.returnCode(kernalPath, ret);
            }
            // MIR and RuPay map any failure of their routine to one fixed code, while AMEX below
            // returns its raw result.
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
            // All other paths stop after reading. A successful read leaves ret at 0, which is what
            // the method returns.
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
        // Splits magnetic-stripe data laid out as one leading byte, three length bytes at offsets
        // 1 to 3 for tracks 1, 2 and 3, and then the tracks back to back from offset 4. Returns
        // null when all three lengths are zero, and a zero length leaves that track unset. For 00
        // 02 03 00 followed by five bytes, track 1 is bytes 4 and 5 and track 2 is bytes 6 to 8.
        Logger.log("TransProcess", "processMSC: length=" + originData.length);
        int track1Len = originData[1];
        int track2Len = originData[2];
        int track3Len = originData[3];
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
            // Track 2 starts right after track 1, at offset 4 plus track1Len.
            byte[] track2Data = Arrays.copyOfRange(originData, 4 + track1Len, 4 + track1Len + track2Len);
            trackData.setTrack2(ByteUtil.fromBytes(track2Data));
            Logger.log("TransProcess", "processMSC|track2 length=" + track2Data.length);
        }

        if (track3Len != 0) {
            // Track 3 follows both earlier tracks; with lengths 2 and 3 it starts at offset 9.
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
        // Reads up to 15 bytes of script results and copies temp[1] bytes from offset 2 into
        // output, which must be large enough. For temp 00 03 AA BB CC, output gets AA BB CC.
        // Returns the kernel's result, or -1 when the call threw.
        Logger.log("TransProcess", "getScriptResults:");
        byte[] temp = new byte[15];
        int[] outLen = new int[1];
        int scriptResult = -1;
        try {
            scriptResult = SDKInstance.mEmvCore.getScriptResult(temp, outLen);
            Logger.log("TransProcess", "scriptResult : " + scriptResult);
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
        // Finishes a NoBlock contactless routine. A result other than 117 (0x75) is mapped through
        // contactReturn. For 117 it asks processOnline for the host answer, packs it into
        // OnlineResults and hands it to the online-result call for the kernel path. A null answer,
        // a non-zero kernel result, or a path without a case (where returnCode stays -1) all give
        // the same failure code.
        if (type == 0x75) {
            OnlineResult onlineResult = process.processOnline();
            Logger.log("Process.CALLBACK_ONLINE|processOnline : " + (onlineResult != null ? ByteUtil.bytes2HexString(onlineResult.getBytes()) : null));
            OnlineResults results = new OnlineResults();
            if (onlineResult != null) {
                int transStatus = onlineResult.getTransStatus();
                // The status goes out as one byte in hex, so status 0 becomes "00". DE39, DE38 and
                // tag 91 are hex-encoded with str2HexStr.
                results.setExecuteResult(ByteUtil.bytes2HexString(new byte[]{(byte) transStatus}));
                results.setAuthorizationResponseCode(ByteUtil.str2HexStr(onlineResult.getDE39()));
                results.setAuthorizationIDResponse(ByteUtil.str2HexStr(onlineResult.getDE38()));
                results.setAuthorizationData(ByteUtil.str2HexStr(onlineResult.getTag91Data()));
                results.setScript(onlineResult.packScriptData());

                int returnCode = -1;
                // Each path has its own online-result call. They all take the shared
                // contactlessCallBack, so it must still hold the listener of the current flow.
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
                // Any non-zero result, including -1 for a path without a case, maps to the failure
                // code.
                if (0 != returnCode) {
                    return 0x04020018;
                }
                return 0;
            } else {
                return 0x04020018;
            }
        }
        // Results other than 117 reach contactReturn unchanged.
        return ReturnCodeUtil.contactReturn(type);
    } // 当前交易执行的内核


    /**
     * 接触交易流程，CVM 由应用处理后再交给内核
     */
    public int doContactDefinitelyCVM(final Activity context, final TransInfoBean transInfoBean, final ProcessInterface processInterface) {
        // Splits a contact transaction around cardholder verification. procContactTransNoCVM stops
        // before verification and returns a TLV package. The CVM list comes from customCVM or,
        // when that is null, from ContactEmvVerify on the package. transDefaultCVM runs the list,
        // and SetCvmVerifyTvr writes 9F34 and 95. Then 95, 9F34 and 9B are packed and sent through
        // procContactTransCVMResults, and a 117 result is answered with the host result.
        Log.d("TransProcess", "doContactDefinitelyCVM|start");
        ICallbackListener.Stub callback = new ICallbackListener.Stub() {
            @Override
            public int emvCoreCallback(int nCommand, byte[] nInput, byte[] nOutput, int[] nOLen) throws RemoteException {
                // PIN pad traffic (2818) skips the input-data log line; every other command logs
                // it.
                if (nCommand != 2818) {
                    Logger.log("TransProcess", "doContactDefinitelyCVM|emvCoreCallback inData:" + HEX.bytesToHex(nInput));
                }
                Logger.log("TransProcess", "doContactDefinitelyCVM| start command:0x" + ByteUtil.intToHexString(nCommand));
                Logger.log("TransProcess", "doContactDefinitelyCVM|emvCoreCallback command:" + nCommand);
                // Nothing below changes this value, so every command returns 0 to the kernel.
                int cbReturnStatus = 0;

                switch (nCommand) {
                    case 2817: // notify
                        // 选择AID结果回调
                        Logger.log("TransProcess", "doContactDefinitelyCVM|CALLBACK_NOTIFY:");
                        String[] aidList = getAidCandidateList(nInput);
                        int index = processInterface.processMutilAID(aidList);
                        nOutput[0] = (byte) index;
                        nOLen[0] = 1;
                        break;
                    case 2818: // pin
                        // nInput[0]: 1-prepare 2-update 3-quit
                        Logger.log("TransProcess", "doContactDefinitelyCVM|CALLBACK_PIN:");
                        if (nInput[0] == 1) {
                            Logger.log("TransProcess", "doContactDefinitelyCVM|PIN_CMD_PREPARE:" + HEX.bytesToHex(nInput));
                            //处理事件
                            processInterface.displayPINPAD();
                            PinPadConfig pinPadConfig = processInterface.getPINPADButton();
                            Logger.log("TransProcess", "doContactDefinitelyCVM|PIN_CMD_PREPARE inData:" + HEX.bytesToHex(nInput));
                            byte p1 = nInput[1];
                            byte p2 = nInput[2];
                            byte p3 = nInput[3];
                            // Bytes 4 to 13 become the ten-character text for refreshPINPADLayout.
                            byte[] data = Arrays.copyOfRange(nInput, 4, 14);
                            String strData = new String(data);
                            processInterface.refreshPINPADLayout(p1, p2, p3, strData);
                            byte[] returnBytes = TransProcess.getCoordinateFromButton(context, pinPadConfig);
                            System.arraycopy(returnBytes, 0, nOutput, 0, returnBytes.length);
                            nOLen[0] = returnBytes.length;
                            Logger.log("TransProcess", "doContactDefinitelyCVM|PIN_CMD_PREPARE outData:" + HEX.bytesToHex(nOutput));
                        }
                        if (nInput[0] == 2) {  //刷新
                            Logger.log("TransProcess", "doContactDefinitelyCVM|PIN_CMD_UPDATE:");
                            processInterface.updatePINPAD(nInput[1]);
                            nOutput[0] = 0;
                            nOLen[0] = 1;
                        }
                        if (nInput[0] == 3) {
                            Logger.log("TransProcess", "doContactDefinitelyCVM|PIN_CMD_QUIT:");
                            byte pinStatus = nInput[1];
                            byte offlineStatus = 0;
                            byte pinLen = 0;
                            byte[] pinData = null;
                            // Quit step: data is copied only for status 0 with a non-zero second
                            // byte, and the byte after that gives the length.
                            if (pinStatus == 0x00) {
                                offlineStatus = nInput[2];
                                if (offlineStatus != 0x00) {
                                    pinLen = nInput[3];
                                    pinData = Arrays.copyOfRange(nInput, 4, pinLen + 4);
                                }
                            }
                            processInterface.dismissPINPAD();
                            processInterface.pinPadResult(pinStatus, offlineStatus, pinLen, pinData);
                            nOutput[0] = 0; //result 0 indicate success.
                            nOLen[0] = 1;
                        }
                        break;
                    case 2819: // amount
                        Logger.log("TransProcess", "doContactDefinitelyCVM|CALLBACK_AMOUNT:");
                        byte[] returnBytes = null;
                        if (transInfoBean.transAmount != null) {
                            returnBytes = transInfoBean.transAmount.getBytes();
                        } else {
                            String amount = processInterface.setTransAmount();
                            returnBytes = amount.getBytes();
                        }
                        //返回金额给EMVCoreManager
                        System.arraycopy(returnBytes, 0, nOutput, 0, returnBytes.length);
                        nOLen[0] = returnBytes.length;
                        Logger.log("TransProcess", "doContactDefinitelyCVM|CALLBACK_AMOUNT outData " + ByteUtil.bytes2HexString(nOutput));
                        break;
                    case 2821: { // online
                        Logger.log("TransProcess", "doContactDefinitelyCVM|CALLBACK_ONLINE:");
                        // The packed answer is sent as it is, without the quick-chip override used
                        // in the other contact flows.
                        OnlineResult onlineResult = processInterface.processOnline();
                        byte[] returnBytes1 = onlineResult.getBytes();
                        Logger.log("TransProcess", "doContactDefinitelyCVM|CALLBACK_ONLINE|returnBytes : " + ByteUtil.bytes2HexString(returnBytes1));
                        //返回联机结果给EMVCoreManager
                        System.arraycopy(returnBytes1, 0, nOutput, 0, returnBytes1.length);
                        nOLen[0] = returnBytes1.length;
                    }
                    break;
                    case 2830: { // pin input through the acquirer
                        Logger.log("TransProcess", "doContactDefinitelyCVM|CALLBACK_PINN:");
                        PINSetting pinSetting = processInterface.ConfigTransTPK();
                        // With ConfigTransTPK null and a bean setting present, only a zero byte is
                        // written; with neither, nothing is written.
                        if (pinSetting == null) {
                            if (transInfoBean.getPinSetting() != null) {
                                transInfoBean.getPinSetting();
                                nOutput[0] = (byte) 0;
                                nOLen[0] = 1;
                            }
                        } else {
                            // Starts Acquirer PIN entry with a nested listener that drives the
                            // three pad steps and returns 0 for every step.
                            Acquirer.getInstance().startPINInput(pinSetting, new jalrarix.sdk4.base.ICallbackListener.Stub() {
                                @Override
                                public int emvCoreCallback(int command, byte[] inData, byte[] outData, int[] outDataLen) throws RemoteException {
                                    //处理数据
                                    if (inData[0] == 1) {    //Prepare to input pin
                                        Logger.log("TransProcess", "doContactDefinitelyCVM|CALLBACK_PINN|PIN_CMD_PREPARE:");
                                        //处理事件
                                        processInterface.displayPINPAD();
                                        //获取输入密码界面的坐标信息
                                        PinPadConfig pinPadConfig = processInterface.getPINPADButton();
                                        Logger.log("TransProcess", "doContactDefinitelyCVM|CALLBACK_PINN|PIN_CMD_PREPARE inData:" + HEX.bytesToHex(inData));
                                        byte pinType = inData[1];
                                        byte minLen = inData[2];
                                        byte maxLen = inData[3];
                                        byte[] data = Arrays.copyOfRange(inData, 4, 14);
                                        String strData = new String(data);
                                        Logger.log("TransProcess", "doContactDefinitelyCVM|CALLBACK_PINN|PIN_CMD_PREPARE pinType:" + (pinType == 1 ? "OnlinePIN" : "OfflinePIN"));
                                        //更新键盘
                                        processInterface.refreshPINPADLayout(pinType, minLen, maxLen, strData);
                                        byte[] returnBytes = TransProcess.getCoordinateFromButton(context, pinPadConfig);
                                        System.arraycopy(returnBytes, 0, outData, 0, returnBytes.length);
                                        outDataLen[0] = returnBytes.length;
                                    }
                                    //数据刷新
                                    if (inData[0] == 2) {    //Update pin
                                        //PINPAD update
                                        Logger.log("TransProcess", "doContactDefinitelyCVM|CALLBACK_PINN|PIN_CMD_UPDATE:");
                                        //处理事件
                                        processInterface.updatePINPAD(inData[1]);
                                        outData[0] = (byte) 0;
                                        outDataLen[0] = 1;
                                    }
                                    if (inData[0] == 3) {     //Quit
                                        Logger.log("TransProcess", "doContactDefinitelyCVM|CALLBACK_PINN|PIN_CMD_QUIT:");
                                        byte status = inData[1];
                                        byte pinPadStatus = 0;
                                        byte pinTryCounter = 0;
                                        byte[] onlinePin = null;
                                        if (status == 0) {
                                            pinPadStatus = inData[2];
                                            if (pinPadStatus != 0) {
                                                pinTryCounter = inData[3];
                                                onlinePin = Arrays.copyOfRange(inData, 4, pinTryCounter + 4);
                                            }
                                        }
                                        //隐藏密码输入框
                                        Logger.log("TransProcess", "doContactDefinitelyCVM|CALLBACK_PINN|PIN_CMD_QUIT status:" + status);
                                        processInterface.dismissPINPAD();
                                        processInterface.pinPadResult(status, pinPadStatus, pinTryCounter, onlinePin);
                                        outData[0] = (byte) 0;
                                        outDataLen[0] = 1;
                                    }
                                    return 0;
                                }
                            });
                        }
                    }

                    break;
                    case 2822: { // advice
                        Logger.log("TransProcess", "doContactDefinitelyCVM|CALLBACK_ADVICE:");
                        processInterface.processAdvice(nInput);
                        nOutput[0] = (byte) 0;
                        nOLen[0] = 1;
                    }
                    break;
                    case 2823: { // offline pin result
                        Logger.log("TransProcess", "doContactDefinitelyCVM|CALLBACK_PINRESULT:");
                        processInterface.displayOfflinePinVerifyResult();
                        // Reports the verify result with -1 and 0 in the second and third slots
                        // and no block.
                        processInterface.pinPadResult(nInput[0], (byte) -1, (byte) 0, null);
                        nOutput[0] = 0x00;
                        nOLen[0] = 1;
                    }
                    break;
                    default:
                        break;
                }
                Logger.log("TransProcess", "doContactDefinitelyCVM|emvCoreCallback end:");
                return cbReturnStatus;
            }
        };
        int rv = 0;
        try {
            SDKInstance.mEmvCore.transInit();
            Logger.log("TransProcess", "doContactDefinitelyCVM|transInit");
            // Parameters come from the same four-argument builder as every other flow.
            EmvParam emvParam = getEMVParamFromTerminalSetting(transInfoBean.getTerminalSetting(), transInfoBean.getTransType(), transInfoBean.getTransType9C(), context);
            Logger.log("TransProcess", "doContactDefinitelyCVM|getEMVParamFromTerminalSetting");
            if (emvParam == null) {
                return 67239954;
            }
            SDKInstance.mEmvCore.setParam(emvParam.toByteArray());
            Logger.log("TransProcess", "doContactDefinitelyCVM|setParam");
            // A local named transType shadows the field; 1 is the contact selection mode.
            int transType = 1;
            rv = SDKInstance.mEmvCore.appSel(transType, transInfoBean.getTransNumber(), callback);
            Logger.log("TransProcess", "doContactDefinitelyCVM|appSel result: " + rv);
            if (rv == -2) {
                return 67174417;
            } else if (rv != 0) {
                return 67174401;
            }
            // A failed read returns before the PAN. A successful one reads and shows the PAN,
            // which may throw CommonException.
            rv = SDKInstance.mEmvCore.readAppData(callback);
            Logger.log("TransProcess", "doContactDefinitelyCVM|readAppData result: " + rv);
            if (rv != 0) {
                return 67174402;
            } else {
                String pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                processInterface.displayPan(pan);
            }
            // PIN setting for the kernel: the application's first, the bean's when that is null,
            // none when both are null.
            PINSetting pinSetting = processInterface.ConfigTransTPK();
            if (pinSetting == null) {
                if (transInfoBean.getPinSetting() != null) {
                    Acquirer.getInstance().configEMVPINSetting(transInfoBean.getPinSetting());
                }
            } else {
                Acquirer.getInstance().configEMVPINSetting(pinSetting);
            }
            // 卡片认证
            rv = SDKInstance.mEmvCore.cardAuth();
            // cardAuth's result is only logged; the flow goes on to the NoCVM step whatever it
            // returned.
            Logger.log("TransProcess", "doContactTransAsyncOnline|cardAuth result: " + rv);

            // 将不需要用户认证(CVM)的数据传入EMVCore
            byte[] outDataTest = new byte[255];
            // 255-byte buffer for the TLV package; only the length the kernel reports is kept.
            int[] lenBuffTest = new int[1];
            // procContactTransNoCVM runs processing up to cardholder verification and hands back
            // the package that ContactEmvVerify reads DF70 from.
            int ret = SDKInstance.mEmvCore.procContactTransNoCVM(outDataTest, lenBuffTest, callback);
            byte[] tlvPackageData = Arrays.copyOf(outDataTest, lenBuffTest[0]);
            Logger.log("TransProcess", "doContactTransAsyncOnline|procContactTransNoCVM result: " + ret);
            Log.d("TransProcess", " procContactTransNoCVM outData=" + ByteUtil.bytes2HexString(tlvPackageData));
            Log.d("TransProcess", " procContactTransNoCVM outDataLen=" + lenBuffTest[0]);
            // A non-zero result is returned as it is, without contactReturn mapping.
            if (ret != 0) {
                return ret;
            }
            //生成CVM结果
            ArrayList<CVMItem> cvmItems = processInterface.customCVM();
            // A null list from customCVM means the card's own CVM list in 8E is turned into items
            // by ContactEmvVerify, which may itself return null. Any non-null list, even an empty
            // one, is run as given.
            CVMResults cvmResults = null;
            if (cvmItems == null) {
                Log.d("TransProcess", " procContactTransNoCVM cvmItems isnull ");
                cvmResults = transDefaultCVM(context, transInfoBean, ContactEmvVerify(tlvPackageData), processInterface);
            } else {
                cvmResults = transDefaultCVM(context, transInfoBean, cvmItems, processInterface);
                Log.d("TransProcess", " procContactTransNoCVM cvmItems is not null ");
            }
            //需要将CVM 结果写入TVR
            SetCvmVerifyTvr(cvmResults);

            // 将CVM结果(95, 9F34, 9B)打包传给EMVCore
            HashMap<String, byte[]> fMap = new HashMap<String, byte[]>();
            // Each tag is read back after SetCvmVerifyTvr, so the package carries the values that
            // method wrote.
            byte[] outData0 = new byte[100];
            int[] lenBuff = new int[1];
            ret = SDKInstance.mEmvCore.getTLV(0x95, outData0, lenBuff);
            tlvPackageData = Arrays.copyOf(outData0, lenBuff[0]);
            Log.d("TransProcess", "95:" + ByteUtil.bytes2HexString(tlvPackageData));
            Log.d("TransProcess", "95Len:" + lenBuff[0]);
            fMap.put("95", tlvPackageData);

            byte[] outData1 = new byte[100];
            int[] lenBuff1 = new int[1];
            ret = SDKInstance.mEmvCore.getTLV(0x9F34, outData1, lenBuff1);
            tlvPackageData = Arrays.copyOf(outData1, lenBuff1[0]);
            Log.d("TransProcess", "9F34:" + ByteUtil.bytes2HexString(tlvPackageData));
            Log.d("TransProcess", "9F34Len:" + lenBuff1[0]);
            fMap.put("9F34", tlvPackageData);

            byte[] outData2 = new byte[100];
            int[] lenBuff2 = new int[1];
            ret = SDKInstance.mEmvCore.getTLV(0x9B, outData2, lenBuff2);
            tlvPackageData = Arrays.copyOf(outData2, lenBuff2[0]);
            Log.d("TransProcess", "tag9B:" + ByteUtil.bytes2HexString(tlvPackageData));
            Log.d("TransProcess", "tag9BLen:" + lenBuff2[0]);
            fMap.put("9B", tlvPackageData);

            // The three tag values are packed into one TLV buffer by formtlvPackage and sent with
            // their total length.
            tlvPackageData = TlvUtil.formtlvPackage(fMap);
            Log.d("TransProcess", "doContactDefinitelyCVM ---: " + ByteUtil.bytes2HexString(tlvPackageData));
            // A result of 117 means the host answer is needed. On path 1 with type 9 the 9F27
            // check follows instead, and any other result is mapped through contactReturn.
            ret = SDKInstance.mEmvCore.procContactTransCVMResults(tlvPackageData.length, tlvPackageData, callback);
            Logger.log("TransProcess", "doContactTransAsyncOnline|procContactTransCVMResults result: " + ret);

            if (ret == 117) {  // 上送联机
                OnlineResult onlineResult = processInterface.processOnline();
                Logger.log("Process.CALLBACK_ONLINE|processOnline : " + ByteUtil.bytes2HexString(onlineResult.getBytes()));

                OnlineResults onlineResults = new OnlineResults();
                int transStatus = onlineResult.getTransStatus();
                if (onlineResult != null) {

                    // Status as one hex byte, DE39 and DE38 hex-encoded, and tag 91 passed as the
                    // OnlineResult holds it.
                    onlineResults.setExecuteResult(ByteUtil.bytes2HexString(new byte[]{(byte) transStatus}));
                    onlineResults.setAuthorizationResponseCode(ByteUtil.str2HexStr(onlineResult.getDE39()));
                    onlineResults.setAuthorizationIDResponse(ByteUtil.str2HexStr(onlineResult.getDE38()));
                    onlineResults.setAuthorizationData(onlineResult.getTag91Data());
                    onlineResults.setScript(onlineResult.packScriptData());

                    //通知sdk联机结果
                    Logger.log("TransProcess", "doContactTransAsyncOnline|returnBytes: \n" + onlineResults.print());

                    // Only 0 from the kernel gives success; anything else falls through to the
                    // failure code below.
                    rv = SDKInstance.mEmvCore.procContactTransOnlineResults(onlineResults, callback);
                    Logger.log("TransProcess", "doContactTransAsyncOnline|procContactTransOnlineResults result: " + rv);

                    if (rv == 0) {
                        return 0;
                    }
                }
                return 67174405;
            } else if (SDKInstance.mEmvCore.getPath() == 1 && transInfoBean.getTransType() == 9) {
                byte[] outData3 = new byte[100];
                int[] lenBuff3 = new int[1];
                ret = SDKInstance.mEmvCore.getTLV(0x9F27, outData3, lenBuff3);
                byte[] cryptogramInfo = Arrays.copyOf(outData3, lenBuff3[0]);
                if (cryptogramInfo.length == 0) {
                    return 67174655;
                }

                byte[] outData4 = new byte[100];
                int[] lenBuff4 = new int[1];
                ret = SDKInstance.mEmvCore.getTLV(0x9F6C, outData4, lenBuff4);
                Arrays.copyOf(outData4, lenBuff4[0]);

                if (cryptogramInfo[0] == 0) {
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
                        rv = SDKInstance.mEmvCore.procContactlessTransOnlineResults(onlineResults, contactlessCallBack);
                        Logger.log("TransProcess", "TransProcess|procContactTransOnlineResults result: " + rv);
                        if (rv == 0) {
                            return 0;
                        }
                    }
                    return 67239960;
                }
            } else {
                return ReturnCodeUtil.contactReturn(ret);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 67174655;
        } catch (CommonException e) {
            e.printStackTrace();
            return e.code;
        }
        // Reached only from the refund branch when the first 9F27 byte is not zero.
        return 0;
    }

    /**
     * Builds two identical items: method 5, IsNextProcessing 2, three tries, PlainORcipher 1,
     * exponent 3. Given to transDefaultCVM, the second item starts its own online PIN entry only
     * when the first does not succeed.
     */
    private ArrayList<CVMItem> setArrayList() {
        ArrayList<CVMItem> list = new ArrayList<>();
        CVMItem cvm1 = new CVMItem();
        cvm1.setCVMMethod(5);
        cvm1.setIsNextProcessing(2);
        OfflinePINParam pinParam1 = new OfflinePINParam();
        pinParam1.setRetryCount(3);
        pinParam1.setPlainORcipher(1);

        OffPINSetting pinSetting1 = new OffPINSetting();
        pinSetting1.setExponent(0x03);
        pinParam1.setOffPINSetting(pinSetting1);

        cvm1.setOfflinePINPram(pinParam1);
        list.add(cvm1);

        CVMItem cvm2 = new CVMItem();
        cvm2.setCVMMethod(5);
        cvm2.setIsNextProcessing(2);
        OfflinePINParam pinParam2 = new OfflinePINParam();
        pinParam2.setRetryCount(3);
        pinParam2.setPlainORcipher(1);

        OffPINSetting pinSetting2 = new OffPINSetting();
        pinSetting2.setExponent(0x03);
        pinParam2.setOffPINSetting(pinSetting2);

        cvm2.setOfflinePINPram(pinParam2);
        list.add(cvm2);

        return list;
    }


    /**
     * Walks cvmList in order and returns at the first offline or online PIN success or final
     * failure. A null or empty list returns the CVMResults exactly as constructed.
     */
    private CVMResults transDefaultCVM(Activity activity, TransInfoBean transInfoBean,
                                       ArrayList<CVMItem> cvmList, ProcessInterface processInterface) {

        CVMResults cvmResults = new CVMResults();

        if (cvmList != null && cvmList.size() != 0) {
            for (int i = 0; i < cvmList.size(); i++) {
                CVMItem cvmItem = cvmList.get(i);
                boolean isNext = false;
                // Only IsNextProcessing 2 sets isNext, which lets a failed offline PIN item move
                // on to the next item. Online PIN (5) moves on after any failure regardless of
                // this flag.
                if (cvmItem.getIsNextProcessing() == 2) {
                    isNext = true;
                }
                int CVMMethod = cvmItem.getCVMMethod();
                // The method is recorded before the item runs. After the loop, cvmResults names
                // the last item tried, with success still false.
                cvmResults.setCvmMethod(CVMMethod);
                Logger.log("TransProcess", "transDefaultCVM|CVMMethod result: " + CVMMethod);
                Logger.log("TransProcess", "transDefaultCVM|isNext: " + isNext);
                switch (CVMMethod) {
                    case 11:
                        Logger.log("TransProcess", "transDefaultCVM|CVMMethod NO_CVM_REQUIRED: ");
                        break;
                    // Cases 4, 6 and 8 have no break and fall through to case 7, so all four
                    // offline PIN methods share the handling below; only the log lines differ.
                    case 4:
                        Logger.log("TransProcess", "transDefaultCVM|CVMMethod PLAINTEXT_PIN: ");
                    case 6:
                        Logger.log("TransProcess", "transDefaultCVM|CVMMethod PLAINTEXT_PIN_AND_SIGNATURE: ");
                    case 8:
                        Logger.log("TransProcess", "transDefaultCVM|CVMMethod ENCIPHERED_PIN_AND_SIGNATURE: ");
                    case 7:
                        Logger.log("TransProcess", "transDefaultCVM|CVMMethod ENCIPHERED_PIN: ");
                        OfflinePINParam pinParam = cvmItem.getOfflinePINPram();
                        int offLintCounter = pinParam.getRetryCount();
                        Log.d("TransProcess", "transDefaultCVM: retryCount" + offLintCounter);

                        int plainORcipher = pinParam.getPlainORcipher();
                        OffPINSetting offPINSetting = pinParam.getOffPINSetting();
                        // Enciphered methods 7 and 8 need a public key modulus, and with an empty
                        // one the item is skipped by continue. Plaintext methods 4 and 6 go on
                        // without it.
                        if (offPINSetting.getPublicKeyModule().length == 0&&(CVMMethod != 4 && CVMMethod != 6)) {
                            Log.d("TransProcess", "transDefaultCVM PublicKeyModule isnull: ");
                            continue;
                        }
                        if (offPINSetting != null) {
                            //Input CVM
                            PINSetting pinSetting = processInterface.ConfigTransTPK();
                            // The application's PIN setting supplies timeout, lengths and bypass,
                            // and the bean's setting is used when ConfigTransTPK gives null.
                            if (pinSetting == null && transInfoBean.getPinSetting() != null) {
                                pinSetting = transInfoBean.getPinSetting();
                            }
                            PINSetting pinSettingOff = new PINSetting();
                            pinSettingOff.setTimeOut(pinSetting.getTimeOut());
                            pinSettingOff.setMinPINLength(pinSetting.getMinPINLength());
                            pinSettingOff.setMaxPINLength(pinSetting.getMaxPINLength());
                            pinSettingOff.setBypass(pinSetting.isBypass());
                            // Only enciphered items (PlainORcipher 0) copy the exponent and
                            // modulus into the offline PIN setting; plaintext items leave them
                            // unset.
                            if (plainORcipher == 0) {
                                pinSettingOff.setExponent(offPINSetting.getExponent());
                                pinSettingOff.setPublicKey(offPINSetting.getPublicKeyModule());
                            }
                            Log.d("TransProcess", "transDefaultCVM: pinSetting " + pinSettingOff.toString());
                            Log.d("TransProcess", "transDefaultCVM: start While");

                            while (true) {
                                Log.d("TransProcess", "transDefaultCVM startOffPinPad: -----------");
                                int result = startOffPinPad(activity, pinSettingOff, processInterface);
                                Log.d("TransProcess", "transDefaultCVM startOffPinPad result: " + result);
                                if (result == 0) {
                                    cvmResults.setSuccess(true);
                                    return cvmResults;
                                } else if (result == -4 || result == -5) {
                                    if (isNext) {
                                        Log.d("TransProcess", "transDefaultCVM: isNext");
                                        break;
                                    }
                                    cvmResults.setSuccess(false);
                                    return cvmResults;
                                } else if (result == 27012 || result == 27011) {
                                    if (isNext) {
                                        break;
                                    }
                                    cvmResults.setSuccess(false);
                                    cvmResults.setByPass(pinSetting.isBypass());
                                    cvmResults.setCvmMethod(CVMMethod);
                                    cvmResults.setPinBlocked(true);
                                    return cvmResults;
                                } else {
                                    byte[] retry = new byte[3];
                                    int[] ret = new int[1];
                                    try {
                                        SDKInstance.mCore.getOfflinePINTryCounter(0, retry, ret);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                    int RetryCount = retry[2];
                                    Log.d("TransProcess", "RetryCount :" + RetryCount);
                                    if (retry[2] == 0) {
                                        cvmResults.setFinshRetry(true);
                                        if (isNext) {
                                            Log.d("TransProcess", "transDefaultCVM: isNext");
                                            break;
                                        }
                                        cvmResults.setSuccess(false);
                                        return cvmResults;
                                    }
                                    CountDownLatch countDownLatch = new CountDownLatch(1);
                                    int results = processInterface.offLinePinOnFailure(offLintCounter, countDownLatch);
                                    Log.d("TransProcess", "transDefaultCVM offLinePinOnFailure results: " + results);
                                    try {
                                        countDownLatch.await();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (results != 0) {
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    // A zero from startPinPad records success and ends the walk; any other value
                    // goes on to the next item.
                    case 5:
                        Logger.log("TransProcess", "transDefaultCVM|CVMMethod ENCIPHERED_PIN_ONLINE: ");
                        if (startPinPad(activity, transInfoBean, processInterface) == 0) {
                            cvmResults.setSuccess(true);
                            return cvmResults;
                        }
                        break;
                    case 10:
                        Logger.log("TransProcess", "transDefaultCVM|CVMMethod SIGNATURE_PAPER: ");
                        break;
                    case 3:
                        Logger.log("TransProcess", "transDefaultCVM|CVMMethod FAIL: ");
                        break;
                }
            }
        }
        Log.d("TransProcess", "transDefaultCVM: --------------------------");
        return cvmResults;
    }

    private int startPinPad(Activity activity, TransInfoBean transInfoBean, ProcessInterface processInterface) {

        PINSetting pinSetting = processInterface.ConfigTransTPK();
        if (pinSetting == null && transInfoBean.getPinSetting() != null) {
            pinSetting = transInfoBean.getPinSetting();
        }
        int result = Acquirer.getInstance().startPINInput(pinSetting, new jalrarix.sdk4.base.ICallbackListener.Stub() {
            @Override
            public int emvCoreCallback(int tag, byte[] inputData, byte[] outData, int[] outLen) throws RemoteException {
                if (inputData[0] == 1) {
                    processInterface.displayPINPAD();
                    PinPadConfig pinPadConfig = processInterface.getPINPADButton();
                    Logger.log("PIN_CMD_PREPARE inData:" + HEX.bytesToHex(inputData));
                    byte bypass = inputData[1];
                    byte minPinLen = inputData[2];
                    byte maxPinLen = inputData[3];
                    String title = new String(Arrays.copyOfRange(inputData, 4, 14));
                    processInterface.refreshPINPADLayout(bypass, minPinLen, maxPinLen, title);
                    byte[] outPutButton = getCoordinateFromButton(activity, pinPadConfig);
                    System.arraycopy(outPutButton, 0, outData, 0, outPutButton.length);
                    outLen[0] = outPutButton.length;
                }
                if (inputData[0] == 2) {
                    processInterface.updatePINPAD(inputData[1]);
                    outData[0] = (byte) 0x00;
                    outLen[0] = 1;
                }
                if (inputData[0] == 3) {
                    byte rc = inputData[1];
                    byte[] encryPin = null;
                    byte len = 0;
                    byte flag = 0;
                    if (rc == 0) {
                        len = inputData[2];
                        if (len != 0) {
                            flag = inputData[3];
                            encryPin = Arrays.copyOfRange(inputData, 4, (4 + flag));
                        }
                    }
                    processInterface.dismissPINPAD();
                    processInterface.pinPadResult(rc, len, flag, encryPin);
                    outData[0] = (byte) 0x00;
                    outLen[0] = 1;
                }
                return 0;
            }
        });
        return result;
    }

    private int startOffPinPad(Activity activity, PINSetting pinSetting, ProcessInterface processInterface) {
        results = new int[]{-1};
        int result = Acquirer.getInstance().startPINInputOff(pinSetting, new jalrarix.sdk4.base.ICallbackListener.Stub() {
            @Override
            public int emvCoreCallback(int tag, byte[] inputData, byte[] outData, int[] outLen) throws RemoteException {
                if (inputData[0] == 1) {
                    processInterface.displayPINPAD();
                    PinPadConfig pinPadConfig = processInterface.getPINPADButton();
                    Logger.log("PIN_CMD_PREPARE inData:" + HEX.bytesToHex(inputData));
                    byte bypass = inputData[1];
                    byte minPinLen = inputData[2];
                    byte maxPinLen = inputData[3];
                    String title = new String(Arrays.copyOfRange(inputData, 4, 14));
                    processInterface.refreshPINPADLayout(bypass, minPinLen, maxPinLen, title);
                    byte[] outPutButton = getCoordinateFromButton(activity, pinPadConfig);
                    System.arraycopy(outPutButton, 0, outData, 0, outPutButton.length);
                    outLen[0] = outPutButton.length;
                }
                if (inputData[0] == 2) {
                    processInterface.updatePINPAD(inputData[1]);
                    outData[0] = (byte) 0x00;
                    outLen[0] = 1;
                }
                if (inputData[0] == 3) {
                    byte rc = inputData[1];
                    byte[] encryPin = null;
                    byte len = 0;
                    byte flag = 0;
                    if (rc == 0) {
                        len = inputData[2];
                        if (len != 0) {
                            flag = inputData[3];
                            encryPin = Arrays.copyOfRange(inputData, 4, (4 + flag));
                        }
                    }
                    processInterface.dismissPINPAD();
                    processInterface.pinPadResult(rc, len, flag, encryPin);
                    TransProcess.this.results[0] = rc;
                    Log.d("TransProcess", "emvCoreCallback: pinInputResult" + rc);
                    outData[0] = (byte) 0x00;
                    outLen[0] = 1;
                }
                return 0;
            }
        });
        Log.d("TransProcess", "startOffPinPad: result" + results[0]);
        if (results[0] == -4
                || results[0] == -5) {
            Log.d("TransProcess", "startOffPinPad: PIN_QUIT_CANCEL");
            return results[0];
        }
        return result;
    }

    private void setCvmVerifyTags(CVMResults cvmResults) throws RemoteException {
        byte[] results = new byte[5];
        int[] len = new int[1];
        byte[] money = new byte[3];
        int[] moneyLen = new int[1];
        byte[] free = ByteUtil.hexString2Bytes("3F0001");
        SDKInstance.mEmvCore.getTLV(0x95, results, len);//95终端验证结果
        Log.d("TransProcess", "95:" + ByteUtil.bytes2HexString(results));
        SDKInstance.mEmvCore.getTLV(0x9f34, money, moneyLen);//9f34 持卡人验证结果
        Log.d("TransProcess", "9F34:" + ByteUtil.bytes2HexString(money));
        switch (cvmResults.getCvmMethod()) {
            case 11:
                money[2] = 0x02;
                break;
            case 4:
            case 6:
                if (cvmResults.isSuccess()) {
                    if (Arrays.equals(money, free)) {
                        money[2] = 0x00;
                    }
                    break;
                } else if (cvmResults.isByPass()) {
                    results[2] |= 0x08;
                    break;
                } else if (cvmResults.isPinBlocked()) {
                    results[2] |= 0x20;   //密码已锁
                    break;
                } else if (cvmResults.isFinshRetry()) {
                    results[2] |= 0x20;   //密码试错次数用完
                    //不可重试
                } else if (cvmResults.isExceptionPinPad()) {
                    results[2] |= 0x10;   //PIN键盘异常
                }

                break;
            case 8:
            case 7:
                if (cvmResults.isSuccess()) {
                    if (Arrays.equals(money, free)) {
                        money[2] = 0x02;
                    }
                    break;
                } else if (cvmResults.isByPass()) {
                    results[2] |= 0x08;   //持卡人没有输入PIN，也被跳过
                    break;
                } else if (cvmResults.isPinBlocked()) {
                    results[2] |= 0x20;   //密码已锁
                    break;
                } else if (cvmResults.isFinshRetry()) {
                    results[2] |= 0x20;   //密码试错次数用完
                    //不可重试
                } else if (cvmResults.isExceptionPinPad()) {
                    results[2] |= 0x10;   //PIN键盘异常
                }
                break;
            case 5:
                if (cvmResults.isByPass()) {
                    results[2] |= 0x08;
                    break;
                } else if (cvmResults.isExceptionPinPad()) {
                    results[2] |= 0x10;
                    break;
                }
                results[2] |= 0x04;
                break;
            case 10:
                money[2] = 0x02;
                break;
            case 3:
                results[2] |= 0x80;
                break;
        }
        Log.d("TransProcess", "TAG95_TVR:" + ByteUtil.bytes2HexString(results));
        Log.d("TransProcess", "TAG9F34:" + ByteUtil.bytes2HexString(money));
        SDKInstance.mEmvCore.setTLV(0x95, results);
        Log.d("TransProcess", "95:" + ByteUtil.bytes2HexString(results));
        SDKInstance.mEmvCore.setTLV(0x9f34, money);
        Log.d("TransProcess", "9F34:" + ByteUtil.bytes2HexString(money));
    }

    private void SetCvmVerifyTvr(CVMResults cvmResults) throws RemoteException {
        byte[] results = new byte[5];
        int[] len = new int[1];
        byte[] money = new byte[3];
        int[] moneyLen = new int[1];
        SetCvmTag9F34(cvmResults.getCvmMethod(), cvmResults.isSuccess());
        SDKInstance.mEmvCore.getTLV(0x95, results, len);//95终端验证结果
        Log.d("TransProcess", "95:"+ByteUtil.bytes2HexString(results));
        SDKInstance.mEmvCore.getTLV(0x9f34, money, moneyLen);//9f34 持卡人验证结果
        Log.d("TransProcess", "9F34:"+ByteUtil.bytes2HexString(money));
        switch (cvmResults.getCvmMethod()) {
            case 11:
                money[2] = 0x02;
                break;
            case 4:
            case 6:
                if (cvmResults.isByPass()) {
                    results[2] |= 0x08;
                    break;
                } else if (cvmResults.isPinBlocked()) {
                    results[2] |= 0x20;   //密码已锁
                    break;
                } else if (cvmResults.isFinshRetry()) {
                    results[2] |= 0x20;   //密码试错次数用完
                    //不可重试
                } else if (cvmResults.isExceptionPinPad()) {
                    results[2] |= 0x10;   //PIN键盘异常
                }
                break;
            case 8:
            case 7:
                if (cvmResults.isByPass()) {
                    results[2] |= 0x08;   //持卡人没有输入PIN，也被跳过
                    break;
                } else if (cvmResults.isPinBlocked()) {
                    results[2] |= 0x20;   //密码已锁
                    break;
                } else if (cvmResults.isFinshRetry()) {
                    results[2] |= 0x20;   //密码试错次数用完
                    //不可重试
                } else if (cvmResults.isExceptionPinPad()) {
                    results[2] |= 0x10;   //PIN键盘异常
                }
                break;
            case 5:
                if (cvmResults.isSuccess()) {
                      results[2] |= 0x04;
                      break;
                } else if (cvmResults.isByPass()) {
                    results[2] |= 0x08;
                    break;
                } else if (cvmResults.isExceptionPinPad()) {
                    results[2] |= 0x10;
                    break;
                }
                break;
            case 10:
                money[2] = 0x00;
                break;
            case 3:
                results[2] |= 0x80;
                break;
        }
        Log.d("TransProcess", "TAG95_TVR:" + ByteUtil.bytes2HexString(results));
        Log.d("TransProcess", "TAG9F34:" + ByteUtil.bytes2HexString(money));
        SDKInstance.mEmvCore.setTLV(0x95, results);
        Log.d("TransProcess", "95:"+ByteUtil.bytes2HexString(results));
    }



    private void SetCvmTag9F34(int CVMMethodCodes, boolean isSuccess) {
        int[] iLen = new int[1];
        byte[] tag8E_8ELen = new byte[50];
        byte[] tag9F34_t = new byte[3];
        byte ucCVMType = 0;
        try {
            SDKInstance.mEmvCore.getTLV(0x8E,tag8E_8ELen, iLen);//8E 以及8E的长度
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.d("SetCvmTag9F34","8E:" + ByteUtil.bytes2HexString(tag8E_8ELen));
        Log.d("SetCvmTag9F34","TAG8ELEN:" + iLen[0]);

        Log.d("SetCvmTag9F34","CVMMethodCodes: " + CVMMethodCodes);
        Log.d("SetCvmTag9F34","isSuccess: " + isSuccess);

        int iCvmEnd = Math.min(iLen[0], tag8E_8ELen.length);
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

        if ((byAIP[0] & 0x10) == 0) {
            Log.e("EmvVerify","TAG82_I_AIP not contain AIP0_BIT5_CARDHOLDERVERIFY\n");
            return null;
        } else {
            Log.d("EmvVerify","EmvVerify is processing");

            SDKInstance.mEmvCore.getTLV(0x9F02,byAmount, iAmountLen);//9F02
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
                byTSI[0] = (byte) (byTSI[0] | 0x40);

                if (iCvmTagLen[0] < 10) {
                    tag95_TVR[2] = (byte) (tag95_TVR[2] |
                            0x80);
                    Log.e("EmvVerify","TAG8E_I_CVM DataLen < 10, Error");
                    return null;
                } else {
                    Log.d("EmvVerify","TAG8E:" + ByteUtil.bytes2HexString(tag8E_8ELen));
                    String tmpStr = ByteUtil.bytes2HexString(tag8E_8ELen);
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
                        ucCVMType = (byte) (tag8E_8ELen[iIndex] & (byte) 0x3F);
                        Log.d("EmvVerify","iIndex :" + iIndex);
                        Log.d("EmvVerify","ucCVMType: " + ucCVMType);
                        Log.d("EmvVerify","ucISSCondition = " + ucISSCondition);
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
                        if (ucIsCurrRight == 0) {
                            tag9F34_buff[0] = 0x3F;
                            tag9F34_buff[1] = 0x00;
                            tag9F34_buff[2] = 0x01;
                        } else {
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
                                    if (((ucCVMType == 0x01) &&
                                            ((TermCapab[1] & 0x80) == 0)) ||
                                            ((ucCVMType == 0x03) &&
                                                    ((TermCapab[1] & 0xA0) !=
                                                            0xA0))) {
                                        Log.d("EmvVerify","TermCapab not contain TERMCAPAB1_BIT8_PLAINTEXTPIN");
                                        tag9F34_buff[0] = 0x3F;
                                        tag9F34_buff[1] = 0x00;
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
                                    Tag9F47Buf = Arrays.copyOf(Tag9F47Buf, Tag9F47BufLen[0]);
                                    Log.d("EmvVerify","9F47:" +  ByteUtil.bytes2HexString(Tag9F47Buf));
                                    Tag9F47Data = ByteUtil.bytes2Int(Tag9F47Buf);
                                    Log.d("EmvVerify","Tag9F47 Exponent :" + Tag9F47Data);

                                    offPINSetting.setExponent(Tag9F47Data);

                                    offPINSetting.setPublicKeyModule(HEX.hexToBytes(df70TLVStrData));
                                    byte[] RetryCounter = new byte[3];
                                    int[] RetryCounterLen = new int[1];
                                    SDKInstance.mCore.getOfflinePINTryCounter(0, RetryCounter, RetryCounterLen);
                                    Log.d("EmvVerify","RetryCount :" + RetryCounter[2]);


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
                                    if ((TermCapab[1] & 0x08) == 0) {
                                        tag9F34_buff[0] = (byte) 0x3F;
                                        tag9F34_buff[1] = (byte) 0x00;
                                        continue;
                                    }
                                    tag9F34_buff[2] = (byte) 0x02; // cvm successful
                                    cvmItem.setCVMMethod(11);
                                    break;
                                default:
                                    tag95_TVR[2] |= 0x40;
                                    tag9F34_buff[0] = (byte) 0x3F;
                                    tag9F34_buff[1] = (byte) 0x00;
                                    break;
                            } /* switch */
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
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * read 5F2A into tag5F2A_str
     */
    private void getAppData() {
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

    public String getSecurityDataList(String ipekName) {
        Logger.log("getSecurityDataList in");
        StringBuffer strSp = new StringBuffer();
        StringBuffer strSecurity = new StringBuffer();
        byte[] outData = new byte[1024];
        int[] outDataLen = new int[1];
        try {
            SDKInstance.mKey.GetKSN(ipekName, outData, outDataLen);
            String ksn = ByteUtil.bytes2HexString(outData);
            if (outData[0] == 0) {
                ksn = ksn.substring(0, outDataLen[0] * 2);
            }
            byte[] sourceData = ByteUtil.hexString2Bytes(ksn);
            int sourceDataLen = outDataLen[0];
            String strEn = encryptedSourceData(ipekName, sourceData, sourceDataLen);
            if (strEn == null) {
                return strSp.toString();
            } else {
                Logger.log("getSecurityDataList C0 KSN: " + strEn);
                //C0
                strSp.append(String.format("C0%02x%s", strEn.length() / 2, strEn));

                //------------------C2---------------------
                int i = 0;
                byte[] tmpOutData = new byte[255];
                int[] tmpOutDataLen = new int[1];
                for (i = 0; i < sensitiveList.length; i++) {
                    SDKInstance.mEmvCore.getTLV(sensitiveList[i], tmpOutData, tmpOutDataLen);
                    if (tmpOutDataLen[0] != 0) {
                        if (sensitiveList[i] > 0xFF) {
                            strSecurity.append(String.format("%04x%02x%s", sensitiveList[i], tmpOutDataLen[0], ByteUtil.bytes2HexString(tmpOutData).substring(0, tmpOutDataLen[0] * 2)));
                        } else {
                            strSecurity.append(String.format("%02x%02x%s", sensitiveList[i], tmpOutDataLen[0], ByteUtil.bytes2HexString(tmpOutData).substring(0, tmpOutDataLen[0] * 2)));
                        }
                    } else {
                        if (sensitiveList[i] > 0xFF) {
                            strSecurity.append(String.format("%04x00", sensitiveList[i]));
                        } else {
                            strSecurity.append(String.format("%02x00", sensitiveList[i]));
                        }
                    }
                    Logger.log("getSecurityDataList strSecurity len:  " + strSecurity.length() / 2);
                }

                strEn = encryptedSourceData(ipekName, ByteUtil.hexString2Bytes(strSecurity.toString()), strSecurity.toString().length() / 2);
                if (strEn == null) {
                    return "";
                }
                Logger.log("getSecurityDataList C2 strEn Len:  " + strEn.length() / 2);
                if (strEn.length() / 2 > 0xFF) {
                    strSp.append(String.format("C2%04x%s", strEn.length() / 2, strEn));
                } else {
                    strSp.append(String.format("C2%02x%s", strEn.length() / 2, strEn));
                }

                SDKInstance.mEmvCore.getTLV(0x5A, tmpOutData, tmpOutDataLen);
                String maskedPan = "";
                if (tmpOutDataLen[0] > 6) {
                    String fullPan = ByteUtil.bytes2HexString(tmpOutData).substring(0, tmpOutDataLen[0] * 2);
                    if (Build.MODEL.equalsIgnoreCase("MITEC")){
                        maskedPan = String.format("%s****%s", fullPan.substring(0, 6), fullPan.substring(fullPan.length() - 4));
                    } else {
                        maskedPan = fullPan;
                    }
                }
                strSp.append(String.format("C4%02x%s", maskedPan.length() / 2, maskedPan));

                //--------------C5-Start---------------
                strSecurity.delete(0, strSecurity.length());
                //9f1f Track 1 discretionary data
                SDKInstance.mEmvCore.getTLV(0x9F1F, tmpOutData, tmpOutDataLen);
                if (tmpOutDataLen[0] > 0) {
                    strSecurity.append(String.format("%04x%02x%s", 0x9F1F, tmpOutDataLen[0],ByteUtil.bytes2HexString(tmpOutData).substring(0, tmpOutDataLen[0] * 2)));
                } else {
                    strSecurity.append(String.format("%04x00", 0x9F1F));
                }

                //57 Track 2 equivalent data
                SDKInstance.mEmvCore.getTLV(0x57, tmpOutData, tmpOutDataLen);
                if (tmpOutDataLen[0] > 0) {
                    strSecurity.append(String.format("%02x%02x%s", 0x57, tmpOutDataLen[0],
                            ByteUtil.bytes2HexString(tmpOutData).substring(0, tmpOutDataLen[0] * 2)));
                } else {
                    strSecurity.append(String.format("%02x00", 0x57));
                }

                strEn = encryptedSourceData(ipekName, ByteUtil.hexString2Bytes(strSecurity.toString()), strSecurity.toString().length() / 2);
                if (strEn.length() / 2 > 0xFF) {
                    strSp.append(String.format("C5%04x%s", strEn.length() / 2, strEn));
                } else {
                    strSp.append(String.format("C5%02x%s", strEn.length() / 2, strEn));
                }
                //--------------C5-End------------------

                for (i = 0; i < notSensitiveList.length; i++) {
                    SDKInstance.mEmvCore.getTLV(notSensitiveList[i], tmpOutData, tmpOutDataLen);
                    if (tmpOutDataLen[0] != 0) {
                        if (sensitiveList[i] > 0xFF) {
                            strSp.append(String.format("%04x%02x%s", notSensitiveList[i], tmpOutDataLen[0], ByteUtil.bytes2HexString(tmpOutData).substring(0, tmpOutDataLen[0] * 2)));
                        } else {
                            strSp.append(String.format("%02x%02x%s", notSensitiveList[i], tmpOutDataLen[0], ByteUtil.bytes2HexString(tmpOutData).substring(0, tmpOutDataLen[0] * 2)));
                        }
                    } else {
                        if (sensitiveList[i] > 0xFF) {
                            strSp.append(String.format("%04x00", notSensitiveList[i]));
                        } else {
                            strSp.append(String.format("%02x00", notSensitiveList[i]));
                        }
                    }
                }

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return strSp.toString();
    }

    public String encryptedSourceData(String ipekName, byte[] sourceData, int sourceDataLen) {
        Logger.log("TransProcess", "before sourceDataLen:" + sourceDataLen);
        byte[] sourceKsn = new byte[8];
        byte[] dstData = new byte[512];
        int[] dstDataLen = new int[1];
        int ret = -1;
        try {
            ret = SDKInstance.mCore.dataEnDecryptForIPEK(2, 0, ipekName,
                    2, 0x08, sourceKsn, sourceDataLen, sourceData,
                    1, dstData, dstDataLen);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (dstDataLen[0] != 0) {
            Logger.log("TransProcess", "before encryption:" + HEX.bytesToHex(dstData));
        }
        Logger.log("TransProcess", "before encryption ret:" + ret);
        if (ret == 0) {
            byte[] enData = new byte[dstDataLen[0]];
            System.arraycopy(dstData, 0, enData, 0, dstDataLen[0]);
            return sdk4.jalrarix.libemvbinder.utils.ByteUtil.bytes2HexString(enData);
        } else {
            return null;
        }
    }

    /**
     * Starts a contact transaction: selects the application and reads its data,
     * answering the kernel callbacks through processInterface.
     *
     * @param activity          activity
     * @param transInfoBean
     * @param processInterface
     * @return 0 on success, otherwise an error code
     */
    public int startContactTransAsyncOnline(final Activity activity,
                                            final TransInfoBean transInfoBean,
                                            final ProcessInterface processInterface) {
        Logger.log("TransProcess", "startContactTransAsyncOnline|start");
        ICallbackListener.Stub cl = new ICallbackListener.Stub() {
            @Override
            public int emvCoreCallback(int callbackcommand, byte[] indata, byte[] outdata, int[] outDatalen) throws RemoteException {
                Logger.log("TransProcess", "startContactTransAsyncOnline|emvCoreCallback inData:" + HEX.bytesToHex(indata));
                Logger.log("TransProcess", "startContactTransAsyncOnline| start command:0x" + ByteUtil.intToHexString(callbackcommand));
                Logger.log("TransProcess", "startContactTransAsyncOnline|emvCoreCallback command:" + callbackcommand);
                switch (callbackcommand) {
                    case 2819:
                        Logger.log("TransProcess", "startContactTransAsyncOnline|CALLBACK_AMOUNT:");

                        byte[] arr = null;
                        if (transInfoBean.transAmount != null) {
                            arr = transInfoBean.transAmount.getBytes();
                        } else {
                            arr = processInterface.setTransAmount().getBytes();
                        }
                        System.arraycopy(arr, 0, outdata, 0, arr.length);
                        outDatalen[0] = arr.length;
                        Logger.log("TransProcess", "startContactTransAsyncOnline|CALLBACK_AMOUNT outData " + ByteUtil.bytes2HexString(outdata));
                        break;
                    case 2817:
                        Logger.log("TransProcess", "startContactTransAsyncOnline|CALLBACK_NOTIFY:");
                        String[] aids = getAidCandidateList(indata);
                        outdata[0] = (byte) processInterface.processMutilAID(aids);
                        outDatalen[0] = 1;
                        break;
                    case 2818: {
                        Logger.log("TransProcess", "startContactTransAsyncOnline|CALLBACK_PIN:");
                        if (indata[0] == 1) {
                            Logger.log("TransProcess", "startContactTransAsyncOnline|PIN_CMD_PREPARE:" + HEX.bytesToHex(indata));
                            processInterface.displayPINPAD();
                            PinPadConfig pinPadConfig = processInterface.getPINPADButton();
                            Logger.log("TransProcess", "startContactTransAsyncOnline|PIN_CMD_PREPARE inData:" + HEX.bytesToHex(indata));
                            byte pintype = indata[1];
                            byte promptnum = indata[2];
                            byte amountnum = indata[3];
                            byte[] bb = Arrays.copyOfRange(indata, 4, 14);
                            String amount = new String(bb);
                            processInterface.refreshPINPADLayout(pintype, promptnum, amountnum, amount);
                            byte[] poses = getCoordinateFromButton(activity, pinPadConfig);
                            System.arraycopy(poses, 0, outdata, 0, poses.length);
                            outDatalen[0] = poses.length;
                            Logger.log("TransProcess", "startContactTransAsyncOnline|PIN_CMD_PREPARE outData:" + HEX.bytesToHex(outdata));
                        }
                        if (indata[0] == 2) {
                            Logger.log("TransProcess", "startContactTransAsyncOnline|PIN_CMD_UPDATE:" + HEX.bytesToHex(indata));
                            processInterface.updatePINPAD(indata[1]);
                            outdata[0] = 0;
                            outDatalen[0] = 1;
                        }
                        if (indata[0] == 3) {
                            Logger.log("TransProcess", "startContactTransAsyncOnline|PIN_CMD_QUIT:" + HEX.bytesToHex(indata));
                            byte pintype = indata[1];
                            byte pinresult = 0;
                            byte pinlen = 0;
                            byte[] onlinepinpdata = null;
                            if (pintype == 0) {
                                pinresult = indata[2];
                                if (pinresult != 0) {
                                    pinlen = indata[3];
                                    onlinepinpdata = Arrays.copyOfRange(indata, 4, pinlen + 4);
                                }
                            }
                            processInterface.dismissPINPAD();
                            processInterface.pinPadResult(pintype, pinresult, pinlen, onlinepinpdata);
                            outdata[0] = 0;
                            outDatalen[0] = 1;
                        }
                        break;
                    }
                    case 2821:
                        Logger.log("TransProcess", "startContactTransAsyncOnline|CALLBACK_ONLINE:");
                        OnlineResult res = processInterface.processOnline();
                        if (res != null && res.isQuickChip()) {
                            res.setDE39("00");
                            res.setTransStatus(0);
                        }
                        byte[] returnBytes = res.getBytes();
                        Logger.log("TransProcess", "startContactTransAsyncOnline|CALLBACK_ONLINE|returnBytes : " + ByteUtil.bytes2HexString(returnBytes));
                        System.arraycopy(returnBytes, 0, outdata, 0, returnBytes.length);
                        outDatalen[0] = returnBytes.length;
                        break;
                    case 2822:
                        Logger.log("TransProcess", "startContactTransAsyncOnline|CALLBACK_ADVICE:");
                        processInterface.processAdvice(indata);
                        outdata[0] = 0;
                        outDatalen[0] = 1;
                        break;
                    case 2823:
                        Logger.log("TransProcess", "startContactTransAsyncOnline|CALLBACK_PINRESULT:");
                        processInterface.displayOfflinePinVerifyResult();
                        processInterface.pinPadResult(indata[0], -1, 0, null);
                        outdata[0] = 0;
                        outDatalen[0] = 1;
                        break;
                    case 2830: {
                        Logger.log("TransProcess", "startContactTransAsyncOnline|CALLBACK_PINN:");
                        PINSetting pinSetting = processInterface.ConfigTransTPK();
                        if (pinSetting == null) {
                            if (transInfoBean.getPinSetting() != null) {
                                transInfoBean.getPinSetting();
                                outdata[0] = 0;
                                outDatalen[0] = 1;
                            }
                        } else {
                            Acquirer.getInstance().startPINInput(pinSetting, new jalrarix.sdk4.base.ICallbackListener.Stub() {
                                @Override
                                public int emvCoreCallback(int callbackCommand, byte[] indata, byte[] outData, int[] outDatalen) throws RemoteException {
                                    if (indata[0] == 1) {
                                        Logger.log("TransProcess", "startContactTransAsyncOnline|CALLBACK_PINN|PIN_CMD_PREPARE:");
                                        processInterface.displayPINPAD();
                                        PinPadConfig pinPadConfig = processInterface.getPINPADButton();
                                        Logger.log("TransProcess", "startContactTransAsyncOnline|CALLBACK_PINN|PIN_CMD_PREPARE inData:" + HEX.bytesToHex(indata));
                                        byte pintype = indata[1];//0-offlinepin 1 onlinepin
                                        byte promptnum = indata[2];
                                        byte amountnum = indata[3];
                                        byte[] bb = Arrays.copyOfRange(indata, 4, 14);
                                        String amount = new String(bb);
                                        Logger.log("TransProcess", "startContactTransAsyncOnline|CALLBACK_PINN|PIN_CMD_PREPARE pinType:" + (pintype == 1 ? "OnlinePIN" : "OfflinePIN"));
                                        processInterface.refreshPINPADLayout(pintype, promptnum, amountnum, amount);
                                        byte[] poses = getCoordinateFromButton(activity, pinPadConfig);
                                        System.arraycopy(poses, 0, outData, 0, poses.length);
                                        outDatalen[0] = poses.length;
                                    }
                                    if (indata[0] == 2) {
                                        Logger.log("TransProcess", "startContactTransAsyncOnline|CALLBACK_PINN|PIN_CMD_UPDATE:");
                                        processInterface.updatePINPAD(indata[1]);
                                        outData[0] = 0;
                                        outDatalen[0] = 1;
                                    }
                                    if (indata[0] == 3) {
                                        Logger.log("TransProcess", "startContactTransAsyncOnline|CALLBACK_PINN|PIN_CMD_QUIT:");
                                        byte pintype = indata[1];
                                        byte pinresult = 0;
                                        byte pinlen = 0;
                                        byte[] onlinepinpdata = null;
                                        if (pintype == 0) {
                                            pinresult = indata[2];
                                            if (pinresult != 0) {
                                                pinlen = indata[3];
                                                onlinepinpdata = Arrays.copyOfRange(indata, 4, pinlen + 4);
                                            }
                                        }
                                        Logger.log("TransProcess", "startContactTransAsyncOnline|CALLBACK_PINN|PIN_CMD_QUIT inData:" + HEX.bytesToHex(indata));
                                        processInterface.dismissPINPAD();
                                        processInterface.pinPadResult(pintype, pinresult, pinlen, onlinepinpdata);
                                        outData[0] = 0;
                                        outDatalen[0] = 1;
                                    }
                                    return 0;
                                }
                            });
                        }
                        break;
                    }
                }
                Logger.log("TransProcess", "startContactTransAsyncOnline|emvCoreCallback end:");
                return 0;
            }
        };
        int ret;
        int appselectret = 0;
        int iRead = 0;
        try {
            //first
            SDKInstance.mEmvCore.transInit();
            Logger.log("TransProcess", "startContactTransAsyncOnline|transInit");
            EmvParam mEmvParam = getEMVParamFromTerminalSetting(transInfoBean.getTerminalSetting(), transInfoBean.getTransType(), transInfoBean.getTransType9C(), activity);
            Logger.log("TransProcess", "startContactTransAsyncOnline|setUcDataCaptureFlag is ture");

            Logger.log("TransProcess", "startContactTransAsyncOnline|getEMVParamFromTerminalSetting");
            if (mEmvParam == null) {
                return 0x04020012;
            }
            SDKInstance.mEmvCore.setParam(mEmvParam.toByteArray());
            Logger.log("TransProcess", "startContactTransAsyncOnline|setParam");
            appselectret = SDKInstance.mEmvCore.appSel(1, transInfoBean.getTransNumber(), cl);
            Logger.log("TransProcess", "completeContactTransAsyncOnline|appSel result: " + appselectret);
            if (appselectret == -2) {
                return 0x04010011;
            } else if (appselectret != 0) {
                return 0x04010001;
            }
            //second
            iRead = SDKInstance.mEmvCore.readAppData(cl);
            Logger.log("TransProcess", "completeContactTransAsyncOnline|readAppData result: " + iRead);
            if (iRead != 0) {
                return 0x04010002;
            }
            ret = 0;
        } catch (Exception e) {
            e.printStackTrace();
            ret = 0x040100FF;
        }
        return ret;
    }

    public int completeContactTransAsyncOnline(final Activity activity, final TransInfoBean transInfo, final ProcessInterface processInterface) {
        Logger.log("TransProcess", "completeContactTransAsyncOnline|start");
        ICallbackListener.Stub cblistener;
        try {
            cblistener = new ICallbackListener.Stub() {
                @Override
                public int emvCoreCallback(int command, byte[] inData, byte[] outData, int[] outLen) throws RemoteException {
                    Logger.log("TransProcess", "completeContactTransAsyncOnline|emvCoreCallback inData:" + HEX.bytesToHex(inData));
                    Logger.log("TransProcess", "completeContactTransAsyncOnline| start command:0x" + ByteUtil.intToHexString(command));
                    Logger.log("TransProcess", "completeContactTransAsyncOnline|emvCoreCallback command:" + command);
                    switch (command) {
                        // CALLBACK_NOTIFY
                        case 2817: {
                            Logger.log("TransProcess", "completeContactTransAsyncOnline|CALLBACK_NOTIFY:");
                            final String[] aidCandidateList = getAidCandidateList(inData);
                            int index = processInterface.processMutilAID(aidCandidateList);
                            outData[0] = (byte) index;
                            outLen[0] = 1;

                            break;
                        }
                        // CALLBACK_PIN
                        case 2818:
                            Logger.log("TransProcess", "completeContactTransAsyncOnline|CALLBACK_PIN:");
                            // PIN_CMD_PREPARE(0x01)
                            if ((inData[0] == 0x01)) {
                                Logger.log("TransProcess", "completeContactTransAsyncOnline|PIN_CMD_PREPARE:" + HEX.bytesToHex(inData));
                                processInterface.displayPINPAD();
                                PinPadConfig pinPadConfig = processInterface.getPINPADButton();
                                Logger.log("TransProcess", "completeContactTransAsyncOnline|PIN_CMD_PREPARE inData:" + HEX.bytesToHex(inData));
                                byte tpinPadPinType = inData[1];//Pin Type
                                byte tpinPadMaxPinLength = inData[2];//Max PIN Length
                                byte tpinPadMinPinLength = inData[3];//Min PIN Length
                                byte[] tpinPadTitle = Arrays.copyOfRange(inData, 4, 14);//Title
                                String title = new String(tpinPadTitle);
                                processInterface.refreshPINPADLayout(tpinPadPinType, tpinPadMaxPinLength, tpinPadMinPinLength, title);
                                byte[] coordinateFromButton = getCoordinateFromButton(activity, pinPadConfig);
                                System.arraycopy(coordinateFromButton, 0, outData, 0, coordinateFromButton.length);
                                outLen[0] = coordinateFromButton.length;
                                Logger.log("TransProcess", "completeContactTransAsyncOnline|PIN_CMD_PREPARE outData:" + HEX.bytesToHex(outData));
                            }
                            // PIN_CMD_UPDATE(0x02)
                            if ((inData[0] == 0x02)) {
                                Logger.log("TransProcess", "completeContactTransAsyncOnline|PIN_CMD_UPDATE:" + HEX.bytesToHex(inData));
                                processInterface.updatePINPAD(inData[1]);
                                outData[0] = 0x00;
                                outLen[0] = 1;
                            }
                            // PIN_CMD_QUIT(0x03)
                            if ((inData[0] == 0x03)) {
                                Logger.log("TransProcess", "completeContactTransAsyncOnline|PIN_CMD_QUIT:" + HEX.bytesToHex(inData));

                                byte type = inData[1];
                                byte len = 0x00;
                                byte[] mdata = null;
                                byte onlineFlag = 0x00;

                                if (type == 0) {
                                    onlineFlag = inData[2];
                                    if (onlineFlag != 0x00) {
                                        len = inData[3];
                                        mdata = Arrays.copyOfRange(inData, 4, 4 + len);
                                    }
                                }
                                processInterface.dismissPINPAD();
                                processInterface.pinPadResult(type, onlineFlag, len, mdata);
                                outData[0] = 0x00;
                                outLen[0] = 1;
                            }
                            break;
                        // CALLBACK_PINN
                        case 2830: {
                            Logger.log("TransProcess", "completeContactTransAsyncOnline|CALLBACK_PINN:");

                            PINSetting pinSetting = processInterface.ConfigTransTPK();
                            if (pinSetting == null) {
                                if (transInfo.getPinSetting() != null) {
                                    pinSetting = transInfo.getPinSetting();
                                    outData[0] = 0x00;
                                    outLen[0] = 1;
                                }
                            } else {
                                /** Start PIN Entry: **/
                                Acquirer.getInstance().startPINInput(pinSetting, new jalrarix.sdk4.base.ICallbackListener.Stub() {
                                    @Override
                                    public int emvCoreCallback(int command, byte[] inData, byte[] outData, int[] outLen) throws RemoteException {
                                        // PIN_CMD_PREPARE(0x01)
                                        if ((inData[0] == 0x01)) {
                                            Logger.log("TransProcess", "completeContactTransAsyncOnline|CALLBACK_PINN|PIN_CMD_PREPARE:");
                                            processInterface.displayPINPAD();
                                            PinPadConfig pinPadConfig = processInterface.getPINPADButton();
                                            Logger.log("TransProcess", "completeContactTransAsyncOnline|CALLBACK_PINN|PIN_CMD_PREPARE inData:" + HEX.bytesToHex(inData));
                                            byte tpinPadPinType = inData[1];//Pin Type
                                            byte tpinPadMaxPinLength = inData[2];//Max PIN Length
                                            byte tpinPadMinPinLength = inData[3];//Min PIN Length
                                            byte[] tpinPadTitle = Arrays.copyOfRange(inData, 4, 14);//Title
                                            String title = new String(tpinPadTitle);
                                            Logger.log("TransProcess", "completeContactTransAsyncOnline|CALLBACK_PINN|PIN_CMD_PREPARE pinType:" + (tpinPadPinType == 1 ? "OnlinePIN" : "OfflinePIN"));
                                            processInterface.refreshPINPADLayout(tpinPadPinType, tpinPadMaxPinLength, tpinPadMinPinLength, title);
                                            byte[] coordinateFromButton = getCoordinateFromButton(activity, pinPadConfig);
                                            System.arraycopy(coordinateFromButton, 0, outData, 0, coordinateFromButton.length);
                                            outLen[0] = coordinateFromButton.length;
                                        }

                                        // PIN_CMD_UPDATE(0x02)
                                        if ((inData[0] == 0x02)) {
                                            Logger.log("TransProcess", "completeContactTransAsyncOnline|CALLBACK_PINN|PIN_CMD_UPDATE:");
                                            processInterface.updatePINPAD(inData[1]);
                                            outData[0] = 0x00;
                                            outLen[0] = 1;
                                        }

                                        // PIN_CMD_QUIT(0x03)
                                        if ((inData[0] == 0x03)) {
                                            Logger.log("TransProcess", "completeContactTransAsyncOnline|CALLBACK_PINN|PIN_CMD_QUIT:");

                                            byte type = inData[1];
                                            byte len = 0x00;
                                            byte[] mdata = null;
                                            byte onlineFlag = 0x00;

                                            if (type == 0) {
                                                onlineFlag = inData[2];
                                                if (onlineFlag != 0x00) {
                                                    len = inData[3];
                                                    mdata = Arrays.copyOfRange(inData, 4, 4 + len);
                                                }
                                            }
                                            Logger.log("TransProcess", "completeContactTransAsyncOnline|CALLBACK_PINN|PIN_CMD_QUIT inData:" + HEX.bytesToHex(inData));
                                            processInterface.dismissPINPAD();
                                            processInterface.pinPadResult(type, onlineFlag, len, mdata);
                                            outData[0] = 0x00;
                                            outLen[0] = 1;
                                        }
                                        return 0;
                                    }
                                });

                            }

                            break;
                        }
                        // CALLBACK_AMOUNT
                        case 2819: {
                            Logger.log("TransProcess", "completeContactTransAsyncOnline|CALLBACK_AMOUNT:");
                            byte[] ibytes;
                            if (transInfo.transAmount != null) {
                                ibytes = transInfo.transAmount.getBytes();
                            } else {
                                final String amount = processInterface.setTransAmount();
                                ibytes = amount.getBytes();
                            }

                            System.arraycopy(ibytes, 0, outData, 0, ibytes.length);
                            outLen[0] = ibytes.length;
                            Logger.log("TransProcess", "completeContactTransAsyncOnline|CALLBACK_AMOUNT outData " + (ByteUtil.bytes2HexString(outData)));

                            break;
                        }

                        // CALLBACK_ONLINE
                        case 2821: {
                            Logger.log("TransProcess", "completeContactTransAsyncOnline|CALLBACK_ONLINE:");
                            OnlineResult onlineResult = processInterface.processOnline();

                            if((onlineResult != null) && onlineResult.isQuickChip()){
                                onlineResult.setDE39("00");
                                onlineResult.setTransStatus(0);
                            }
                            final byte[] ibytes = onlineResult.getBytes();
                            Logger.log("TransProcess", "completeContactTransAsyncOnline|CALLBACK_ONLINE|returnBytes : " + ByteUtil.bytes2HexString(ibytes));
                            System.arraycopy(ibytes, 0, outData, 0, ibytes.length);
                            outLen[0] = ibytes.length;
                            break;
                        }

                        // CALLBACK_ADVICE
                        case 2822: {
                            Logger.log("TransProcess", "completeContactTransAsyncOnline|CALLBACK_ADVICE:");
                            processInterface.processAdvice(inData);
                            outData[0] = 0x00;
                            outLen[0] = 0x01;
                            break;
                        }

                        // CALLBACK_PINRESULT: offline PIN verify result
                        case 2823: {
                            Logger.log("TransProcess", "completeContactTransAsyncOnline|CALLBACK_PINRESULT:");

                            processInterface.displayOfflinePinVerifyResult();
                            processInterface.pinPadResult(inData[0], (byte) -1, 0x00, null);
                            outData[0] = 0x00;
                            outLen[0] = 0x01;
                            break;
                        }
                    }

                    Logger.log("TransProcess", "completeContactTransAsyncOnline|emvCoreCallback end:");
                    return 0;
                }
            };

            // step1 Get PAN and display
            String pan = getPanFromEMVCard(SDKInstance.mEmvCore);
            processInterface.displayPan(pan);

            // step2 Get Card Data
            getAppData();

            int re1 = processInterface.interruptibleEMV(pan + "," + tag5F2A_str);
            if (re1 != 0) {
                SDKInstance.mBankCard.breakOffCommand();
                return 67174655;
            }

            /** Set Transaction TPK**/
            PINSetting pinSetting = processInterface.ConfigTransTPK();
            if (pinSetting == null) {
                if (transInfo.getPinSetting() != null) {
                    /** Set Transaction TPK：**/
                    Acquirer.getInstance().configEMVPINSetting(transInfo.getPinSetting());
                }
            } else {
                /** Set Transaction TPK：**/
                Acquirer.getInstance().configEMVPINSetting(pinSetting);
            }

            /** EMV Processing Callback Commands Binding Callbacks **/
            int result = SDKInstance.mEmvCore.cardAuthListener(cblistener);
            Logger.log("TransProcess", "completeContactTransAsyncOnline|cardAuthListener result: " + result);

            /** EMV processing data **/
            result = SDKInstance.mEmvCore.procContactTransNoBlock(cblistener);
            Logger.log("TransProcess", "completeContactTransAsyncOnline|procContactTransNoBlock result: " + result);

            if ((result == 117) || (result == 117)) {
                /**Online processing**/
                OnlineResult onlineResult = processInterface.processOnline();

                if(onlineResult != null && onlineResult.isQuickChip()){
                    onlineResult.setDE39("00");
                    onlineResult.setTransStatus(0);
                }
                final byte[] ibytes = onlineResult.getBytes();
                Logger.log("Process.CALLBACK_ONLINE|processOnline : " + ByteUtil.bytes2HexString(ibytes));

                /**EMV Transport Transaction Processing Callback Command Binding Callback**/
                OnlineResults onlineResults = new OnlineResults();

                if (onlineResult != null) {
                    byte[] value = new byte[]{(byte) onlineResult.getTransStatus(),};
                    onlineResults.setExecuteResult(ByteUtil.bytes2HexString(value));  //Online Status Code
                    onlineResults.setAuthorizationResponseCode(ByteUtil.str2HexStr(onlineResult.getDE39()));   // Approve Rejection Code
                    onlineResults.setAuthorizationIDResponse(ByteUtil.str2HexStr(onlineResult.getDE38()));
                    onlineResults.setAuthorizationData(onlineResult.getTag91Data());
                    onlineResults.setScript(onlineResult.packScriptData());
                    Logger.log("TransProcess", "completeContactTransAsyncOnline|returnBytes: \n" + onlineResults.print());
                    /**EMV Execution Script**/
                    result = SDKInstance.mEmvCore.procContactTransOnlineResults(onlineResults, cblistener);

                    Logger.log("TransProcess", "completeContactTransAsyncOnline|procContactTransOnlineResults result: " + result);
                    if (result != 0) {
                        return 67174405;
                    }
                    return 0;
                }
                else {
                    return 67174405;
                }
            } else {
                int ret = ReturnCodeUtil.contactReturn(result);
                return ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 67174655;
    }

    public int startCLTransAsyncOnline(final Activity context,
                                       final TransInfoBean transInfoBean,
                                       final ProcessInterface processInterface) {
        Logger.log("TransProcess", "startCLTransAsyncOnline start  ");

        if (context == null || transInfoBean == null || processInterface == null) {
            return 67239952;
        }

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
                        outData[0] = (byte) processInterface.processMutilAID(AidName);
                        outLen[0] = 1;
                        break;
                    }
                    case 0x0B02: {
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
                            outData[0] = (byte) 0;
                            outLen[0] = 1;
                        }
                        break;
                    }
                    case 0x0B05: {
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
                                byte[] tGet57Data = Arrays.copyOf(tagTLV57Data, OutLength57[0]);
                                String track2str = new String(tGet57Data);
                                Logger.log("Process.PATH_MAG|tagTLV57Data length : " + tGet57Data.length);
                                Logger.log("TransProcess| resSetTag57 : " + SDKInstance.mEmvCore.setTLV(0x57, HEX.hexToBytes(track2str)));
                            }
                        }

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
                        processInterface.onUIDisplay(1);
                        break;
                    }
                    case 0x0B0E: {
                        // on the Discover path, release the starting thread and wait until PIN entry may go on
                        if (kernalPath == 8) {
                            Logger.log("CountDownLatch 4");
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
                        PINSetting pinSetting = processInterface.ConfigTransTPK();
                        if (pinSetting == null && transInfoBean.getPinSetting() != null) {
                            pinSetting = transInfoBean.getPinSetting();
                        }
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

                        Acquirer.getInstance().startPINInput(pinSetting, pinListener);
                        break;
                    }
                    default:
                        break;
                }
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
            SDKInstance.mEmvCore.transInit();
            Logger.log("TransProcess", "startCLTransAsyncOnline  transInit ");
            byte[] setCapData = HEX.hexToBytes("5F2000");
            byte[] setIFD = HEX.hexToBytes("8A00");
            SDKInstance.mEmvCore.loadData_MC(setCapData, 3);
            SDKInstance.mEmvCore.loadData_MC(setIFD, 2);
            TerminalSetting terminalSetting = transInfoBean.getTerminalSetting();
            Logger.log("TransProcess", "startCLTransAsyncOnline  getTerminalSetting ");
            if (terminalSetting == null) {
                return 67239953;
            }
            EmvParam paramEmv = getEMVParamFromTerminalSetting(transInfoBean.getTerminalSetting(),
                    transInfoBean.getTransType(), transInfoBean.getTransType9C(), context);
            transType = transInfoBean.getTransType();
            Logger.log("TransProcess", "startCLTransAsyncOnline  getEMVParamFromTerminalSetting ");
            if (paramEmv == null) {
                return 67239954;
            }
            SDKInstance.mEmvCore.setParam(paramEmv.toByteArray());

            Logger.log("TransProcess", "startCLTransAsyncOnline  setParam ");

            int preResult = SDKInstance.mEmvCore.preProcessForContactless(contactlessCallBack);
            Logger.log("TransProcess", "startCLTransAsyncOnline|preProcessForContactless result=" + preResult);

            if (preResult != 0) {
                return 67239937;
            }

            preResult = SDKInstance.mEmvCore.appSel(2, transInfoBean.getTransNumber(), contactlessCallBack);
            Logger.log("TransProcess", "startCLTransAsyncOnline|appSel result = " + preResult);

            kernalPath = SDKInstance.mEmvCore.getPath();
            Logger.log("TransProcess", "kernalPath is " + kernalPath);

            if (preResult != 0) {
                return ReturnCodeUtil.returnCode(kernalPath, preResult);
            }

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
                // the Discover transaction runs on its own thread; wait until it asks for the PIN or finishes
                startLatch = new CountDownLatch(1);
                isComplete = true;
                threadPoolExecutor.execute(discoverThread);
                Logger.log("CountDownLatch 1");
                try {
                    Logger.log("CountDownLatch 2");
                    // No timeout. This thread stays blocked until callback 0x0B0E or the finished
                    // worker counts startLatch down. An interrupt is only printed, and the method
                    // still returns 0.
                    startLatch.await();
                    Logger.log("CountDownLatch 3");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                preResult = CLResult;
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
                preResult = SDKInstance.mEmvCore.readAppData(contactlessCallBack);
                Logger.log("TransProcess", "startCLTransAsyncOnline|readAppData result = " + preResult);
                if (preResult != 0) {
                    return 67239939;
                }
            }
            CLResult = preResult;
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return 67240191;
        }
    }

    public int completeCLTransAsyncOnline(Activity activity, TransInfoBean transBean, ProcessInterface processInterface) {
        Logger.log("TransProcess", "completeCLTransAsyncOnline start  ");

        if (kernalPath == 8) {
            Logger.log("CountDownLatch 9");
            Logger.log("CountDownLatch 10");
            if (pinLatch != null) {
                pinLatch.countDown();
                Logger.log("CountDownLatch 11");
            }
            // Polls every 100 ms and goes on only after the Discover worker sets isComplete to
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
                        outData[0] = (byte) processInterface.processMutilAID(apps);
                        outLen[0] = 1;
                        break;
                    case 2819:
                        byte[] amountBytes = null;
                        if (transBean.transAmount != null) {
                            amountBytes = transBean.transAmount.getBytes();
                        } else {
                            amountBytes = processInterface.setTransAmount().getBytes();
                        }
                        System.arraycopy(amountBytes, 0, outData, 0, amountBytes.length);
                        outLen[0] = amountBytes.length;
                        break;
                    case 2818:
                        if (inData[0] == 1) {
                            processInterface.displayPINPAD();
                            PinPadConfig pinPadConfig = processInterface.getPINPADButton();
                            Logger.log("PIN_CMD_PREPARE inData:" + HEX.bytesToHex(inData));
                            byte timeOutSecond = inData[1];
                            byte mode = inData[2];
                            byte pinSpace = inData[3];
                            byte[] pinBytes = Arrays.copyOfRange(inData, 4, 14);
                            String pinHint = new String(pinBytes);
                            processInterface.refreshPINPADLayout(timeOutSecond, mode, pinSpace, pinHint);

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
                            if (pinWrongTimes == 0) {
                                ptc = inData[2];
                                if (ptc != 0) {
                                    resLen = inData[3];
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
                        PINSetting pinSetting = configSetting == null && transBean.getPinSetting() != null
                                ? transBean.getPinSetting() : configSetting;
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

                        if (kernalPath == 5) {
                            // set tag-56 && tag-57 from the mag stripe track data
                            byte[] magData = new byte[100];
                            int[] leftLength = new int[1];
                            int magRes = SDKInstance.mEmvCore.getMagTrackData_MC(0x01, magData, leftLength);
                            if (magRes == 0) {//check 56
                                SDKInstance.mEmvCore.getTLV(0x56, tagTLV56Data, len1);
                                byte[] nonTagTLV56Data = Arrays.copyOf(tagTLV56Data, len1[0]);
                                Logger.log("TransProcess|getTLV|TAG56_1 length: " + nonTagTLV56Data.length);

                                magData = Arrays.copyOf(magData, leftLength[0]);
                                Logger.log("Process.PATH_MAG|tagTLV56Data length: " + magData.length);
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

                                byte[] saveTag57 = HEX.hexToBytes(str57);
                                int resSetTag57 = SDKInstance.mEmvCore.setTLV(0x57, saveTag57);

                                Logger.log("TransProcess| resSetTag57 : " + resSetTag57);
                            }
                        }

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
                        transStatus = onlineResult.getTransStatus();
                        Logger.log("Process.CALLBACK_ONLINE|returnBytes : " + ByteUtil.bytes2HexString(returnBytes));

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
                    if (resultCode == 117) {
                        OnlineResult onlineResult = processInterface.processOnline();
                        Logger.log("Process.CALLBACK_ONLINE|processOnline : " + ByteUtil.bytes2HexString(onlineResult.getBytes()));

                        OnlineResults onlineResults = new OnlineResults();
                        int transStatus = onlineResult.getTransStatus();
                        if (onlineResult != null) {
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
                        return 0;
                    }
                    return ReturnCodeUtil.contactReturn(resultCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 67240191;
        }
    }
}
