package com.ixritec.emvprocess;

import android.app.Activity;
import android.os.RemoteException;
import android.util.Log;

import com.ixritec.emvprocess.bean.CVMItem;
import com.ixritec.emvprocess.bean.CVMResults;
import com.ixritec.emvprocess.bean.OffPINSetting;
import com.ixritec.emvprocess.bean.OfflinePINParam;
import com.ixritec.emvprocess.bean.PINSetting;
import com.ixritec.emvprocess.bean.PinPadConfig;
import com.ixritec.emvprocess.bean.TransInfoBean;
import com.ixritec.emvprocess.interfaces.ProcessInterface;
import com.ixritec.emvprocess.utils.ByteUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import jalrarix.sdk4.libbasebinder.HEX;

public class TransProcess {

    private int[] results;

    /**
     * Builds two identical items: method 5, IsNextProcessing 2, three tries, PlainORcipher 1,
     * exponent 3. Given to transDefaultCVM, each item starts its own online PIN entry, so the pad
     * is shown twice.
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
     * Walks cvmList in order and returns at the first offline PIN success or final failure. A null
     * or empty list returns the CVMResults exactly as constructed.
     */
    private CVMResults transDefaultCVM(Activity activity, TransInfoBean transInfoBean,
                                       ArrayList<CVMItem> cvmList, ProcessInterface processInterface) {

        CVMResults cvmResults = new CVMResults();

        if (cvmList != null && cvmList.size() != 0) {
            for (int i = 0; i < cvmList.size(); i++) {
                CVMItem cvmItem = cvmList.get(i);
                boolean isNext = false;
                if (cvmItem.getIsNextProcessing() == 2) {
                    isNext = true;
                }
                int CVMMethod = cvmItem.getCVMMethod();
                // Overwritten for every item, so a returned result reports the method of the last
                // item reached.
                cvmResults.setCvmMethod(CVMMethod);
                Logger.log("TransProcess", "transDefaultCVM|CVMMethod result: " + CVMMethod);
                Logger.log("TransProcess", "transDefaultCVM|isNext: " + isNext);
                switch (CVMMethod) {
                    case 11:
                        Logger.log("TransProcess", "transDefaultCVM|CVMMethod NO_CVM_REQUIRED: ");
                        break;
                    // Cases 4, 6 and 8 have no break, so they only log and fall into case 7. All
                    // offline PIN methods share the entry loop below.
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
                        // An item without a public key modulus is skipped for methods 7 and 8
                        // only. Plaintext methods 4 and 6 go on without one.
                        if (offPINSetting.getPublicKeyModule().length == 0&&(CVMMethod != 4 && CVMMethod != 6)) {
                            Log.d("TransProcess", "transDefaultCVM PublicKeyModule isnull: ");
                            continue;
                        }
                        if (offPINSetting != null) {
                            //Input CVM
                            PINSetting pinSetting = processInterface.ConfigTransTPK();
                            if (pinSetting == null && transInfoBean.getPinSetting() != null) {
                                pinSetting = transInfoBean.getPinSetting();
                            }
                            PINSetting pinSettingOff = new PINSetting();
                            pinSettingOff.setTimeOut(pinSetting.getTimeOut());
                            pinSettingOff.setMinPINLength(pinSetting.getMinPINLength());
                            pinSettingOff.setMaxPINLength(pinSetting.getMaxPINLength());
                            pinSettingOff.setBypass(pinSetting.isBypass());
                            if (plainORcipher == 0) {
                                pinSettingOff.setExponent(offPINSetting.getExponent());
                                pinSettingOff.setPublicKey(offPINSetting.getPublicKeyModule());
                            }
                            Log.d("TransProcess", "transDefaultCVM: pinSetting " + pinSettingOff.toString());
                            Log.d("TransProcess", "transDefaultCVM: start While");

                            // Repeats offline PIN entry for the same item until it succeeds, is
                            // cancelled, is blocked, runs out of tries, or the failure callback
                            // returns non-zero. A break here ends this item and moves on to the
                            // next one in cvmList.
                            while (true) {
                                Log.d("TransProcess", "transDefaultCVM startOffPinPad: -----------");
                                int result = startOffPinPad(activity, pinSettingOff, processInterface);
                                Log.d("TransProcess", "transDefaultCVM startOffPinPad result: " + result);
                                if (result == 0) {
                                    cvmResults.setSuccess(true);
                                    return cvmResults;
                                } else if (result == -4 || result == -5) {
                                    // With IsNextProcessing 2, a cancel moves on to the next item.
                                    // Otherwise the whole CVM stage ends with success false.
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
                                    // The third byte holds the remaining try count. Zero ends the
                                    // item with FinshRetry set, and that flag stays set even if a
                                    // later item runs.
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
                                    // Blocks this thread until the UI side counts the latch down.
                                    // offLinePinOnFailure must release it on every path, or the
                                    // transaction waits forever.
                                    CountDownLatch countDownLatch = new CountDownLatch(1);
                                    int results = processInterface.offLinePinOnFailure(offLintCounter, countDownLatch);
                                    Log.d("TransProcess", "transDefaultCVM offLinePinOnFailure results: " + results);
                                    try {
                                        countDownLatch.await();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // A non-zero result gives up on this item; zero prompts for
                                    // the PIN again.
                                    if (results != 0) {
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    // The value startPinPad returns does not change cvmResults, and the loop then
                    // goes on to the next item.
                    case 5:
                        Logger.log("TransProcess", "transDefaultCVM|CVMMethod ENCIPHERED_PIN_ONLINE: ");
                        startPinPad(activity, transInfoBean, processInterface);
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

    /**
     * Online PIN entry. Uses the setting from transInfoBean when ConfigTransTPK returns null, and
     * returns the value startPINInput gives.
     */
    private int startPinPad(Activity activity, TransInfoBean transInfoBean, ProcessInterface processInterface) {

        PINSetting pinSetting = processInterface.ConfigTransTPK();
        if (pinSetting == null && transInfoBean.getPinSetting() != null) {
            pinSetting = transInfoBean.getPinSetting();
        }
        int result = Acquirer.getInstance().startPINInput(pinSetting, new jalrarix.sdk4.base.ICallbackListener.Stub() {
            @Override
            public int emvCoreCallback(int tag, byte[] inputData, byte[] outData, int[] outLen) throws RemoteException {
                // Command byte 1 prepares the pad. Byte 1 is bypass, byte 2 the minimum length and
                // byte 3 the maximum length. Bytes 4 to 13 are a ten-byte title, decoded with the
                // platform charset. The reply is the button coordinates, so inputData needs at
                // least 14 bytes and outData must fit every coordinate.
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
                // Command 2 reports a key press to the UI; the reply is a single 0x00 byte.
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
                    // For rc 0 with a non-zero length, byte 3 gives the PIN block length and the
                    // block starts at byte 4. For example, flag 8 copies bytes 4 to 11. Any other
                    // rc passes a null block with zero len and flag.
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

    /**
     * Offline PIN entry with the given setting. Returns a cancel code (-4 or -5) reported by the
     * pad in preference to the SDK result.
     */
    private int startOffPinPad(Activity activity, PINSetting pinSetting, ProcessInterface processInterface) {
        // Reset before every entry so a cancel code from an earlier run is never seen. The field
        // is shared by the instance, so only one offline PIN entry may run on it at a time.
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
                    // Keep the pad's own result code for the check made after startPINInputOff
                    // returns.
                    TransProcess.this.results[0] = rc;
                    Log.d("TransProcess", "emvCoreCallback: pinInputResult" + rc);
                    outData[0] = (byte) 0x00;
                    outLen[0] = 1;
                }
                return 0;
            }
        });
        Log.d("TransProcess", "startOffPinPad: result" + results[0]);
        // Only a cancel code stored by the finish step before startPINInputOff returned replaces
        // the SDK result. Any other rc, including 0, leaves the SDK result as the return value.
        if (results[0] == -4
                || results[0] == -5) {
            Log.d("TransProcess", "startOffPinPad: PIN_QUIT_CANCEL");
            return results[0];
        }
        return result;
    }

    /**
     * Reads the TVR (tag 95, five bytes) and the CVM results (tag 9F34, three bytes) from the
     * kernel. It then adjusts them from the method and flags in cvmResults and writes both back.
     */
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
        // Bits are ORed into TVR byte 3, so bits the kernel already set stay. Within a case the
        // first matching flag wins, so a bypass hides a blocked PIN or exhausted tries.
        switch (cvmResults.getCvmMethod()) {
            case 11:
                money[2] = 0x02;
                break;
            case 4:
            case 6:
                if (cvmResults.isSuccess()) {
                    // 9F34 is changed only when it still reads 3F0001. A successful plaintext PIN
                    // sets its last byte to 00, an enciphered one to 02. Any other stored value is
                    // written back unchanged.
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
                // Online PIN sets 0x04 whenever neither bypass nor a pad fault is flagged, even if
                // success is false.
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
        // Runs before the reads below, so the 9F34 read here already reflects this call.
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
                // Unlike setCvmVerifyTags, 0x04 is set here only when online PIN succeeded.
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
        // This method writes back tag 95 only.
        SDKInstance.mEmvCore.setTLV(0x95, results);
        Log.d("TransProcess", "95:"+ByteUtil.bytes2HexString(results));
    }



}
