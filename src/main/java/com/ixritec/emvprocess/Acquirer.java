/*
 * Singleton front end that passes acquirer setup and PIN entry on to the SDK services reached
 * through SDKInstance (mCore, mEmvCore and mKey). addAcquireKey turns an AcquirerKey's type and
 * plain-text flag into a key-use value. It then picks between updateKeyWithAlgorithm,
 * InjectIPEKByKEK and InjectIKSN. Each PIN method turns a PINSetting into a timeout (0 becomes 60)
 * and a bit-flag word, then calls the online, IPEK or offline-single entry of mCore. The Activity
 * variants supply a listener that drives a PinPadInterface through the service's prepare, update
 * and quit commands. Every method returns an int status, and -1 is left in place when the remote
 * call throws.
 */
package com.ixritec.emvprocess;

import android.app.Activity;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.ixritec.emvprocess.bean.AcquirerKey;
import com.ixritec.emvprocess.bean.PINSetting;
import com.ixritec.emvprocess.bean.PinPadConfig;
import com.ixritec.emvprocess.interfaces.PinPadInterface;
import com.ixritec.emvprocess.utils.ByteUtil;

import java.util.Arrays;

import jalrarix.sdk4.base.ICallbackListener;
import jalrarix.sdk4.libbasebinder.HEX;

public class Acquirer {
    static final String TAG = "Acquirer";

    private static Acquirer acquirer = null;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private Acquirer() {
    }

    /**
     * Lazily creates the single instance on the first call; later calls return that same object.
     */
    public static Acquirer getInstance() {
        if (acquirer == null) {
            acquirer = new Acquirer();
        }
        return acquirer;
    }

    /**
     * 是否支持国密算法
     * @param isSupportSM true:支持国密 false:不支持国密
     */
    public int isSupportSM(boolean isSupportSM) {
        // Starts at -1 so that a RemoteException is reported as -1; otherwise mCore's own code is
        // returned unchanged.
        int result = -1;
        try {
            result = SDKInstance.mCore.setSupportSM(isSupportSM);
        } catch (RemoteException e) {
            Log.d(TAG,"isSupportSM: RemoteException");
            e.printStackTrace();
        }
        Logger.log(TAG, "isSupportSM result:" + result);
        return result;
    }

    /**
     * 设置是否进行方式查请求时进行(下限,AID风险管理)检查标志
     */
    public int setFloorlimitCheckFlagInQueryTrans(boolean isAgreed) {
        int result = -1;
        try {
            // The flag goes straight to mEmvCore.SetInquiry, and its return code is the method's
            // result.
            result = SDKInstance.mEmvCore.SetInquiry(isAgreed);
        } catch (RemoteException e) {
            Log.d(TAG,"SetFloorlimitCheckFlagInQueryTrans: RemoteException");
            e.printStackTrace();
        }
        Logger.log(TAG, "SetFloorlimitCheckFlagInQueryTrans result:" + result);
        return result;
    }

    /**
     * Loads one acquirer key through mKey. Returns 0 on success and -1 on RemoteException. Each
     * failing step returns its own fixed code: a null key, a type-4 key whose algorithm type is
     * not 0, a failed updateKeyWithAlgorithm, InjectIPEKByKEK or InjectIKSN, and a plain-text key
     * of a type other than 3 or 4.
     */
    public int addAcquireKey(AcquirerKey key) {
        // A null key is rejected before any log line reads from it.
        if (key == null)
            return 33619984;

        // Only type, algorithm, KCV, KSN and the plain-text flag are logged; the key value itself
        // is not.
        Logger.log(TAG, "keyType:" + key.getKeyType());
        Logger.log(TAG, "algorithmType:" + key.getAlgorithmType());
        Logger.log(TAG, "azKCVValue:" + key.getAzKCVValue());
        Logger.log(TAG, "azKSN:" + key.getAzKSN());
        Logger.log(TAG, "isPlainText:" + key.getIsPlainText());

        // Eight-byte output buffer handed to every updateKeyWithAlgorithm call; nothing here reads
        // it afterwards.
        byte[] keyOut = new byte[8];
        //密钥用途
        int intendUse = 1;
        // With no KCV the service still gets this one zero byte and length 1, but with isCheckKCV
        // false.
        byte[] kcvValue = new byte[1];
        try {
            int kcvValueLen = 1;
            boolean isCheckKCV = false;
            // A null or empty KCV turns the check off. Otherwise the hex string is parsed and its
            // byte count becomes the length; for example "A1B2C3" gives 3 bytes and kcvValueLen 3.
            if (key.getAzKCVValue() == null || key.getAzKCVValue().equals(""))
                isCheckKCV = false;
            else {
                kcvValue = ByteUtil.hexString2Bytes(key.getAzKCVValue());
                kcvValueLen = kcvValue.length;
                isCheckKCV = true;
            }

            //设置密钥用途
            switch (key.getKeyType()) {
                // Key use by type: 3 and 4 map to 1; 8, 9, 10, 25 and 26 map to 3; every other
                // type maps to 0. For example, type 9 yields 3 and type 5 yields 0.
                case 3:
                case 4:
                    intendUse = 1;
                    break;
                case 8:
                case 9:
                case 10:
                case 25:
                case 26:
                    intendUse = 3;
                    break;
                default:
                    intendUse = 0;
                    break;
            }

            // A plain-text key overrides the switch, so a plain type-3 or type-4 key is sent with
            // key use 0 rather than 1.
            if (key.getIsPlainText())
                intendUse = 0;

            // Type 4 takes the DUKPT path. Only algorithm type 0 passes. The base key is loaded
            // either in plain text or under the KEK, and the KSN is injected only after that load
            // succeeds. A failed key load therefore returns before any KSN is written.
            if (key.getKeyType() == 4) {
                if (key.getAlgorithmType() != 0) {
                    Logger.log(TAG, "DUKPT AlgorithmType is not 3DES");
                    return 33619985;
                }

                //写入DUKPT算法的TMK密钥主密钥
                if (key.getIsPlainText()) {
                    // Plain type-4 keys reach the service with key use 0 because of the override
                    // above.
                    int result = SDKInstance.mKey.updateKeyWithAlgorithm(key.getKeyType(), key.getAlgorithmType(), intendUse, keyOut,
                            ByteUtil.hexString2Bytes(key.getAzKeyValue()), isCheckKCV, kcvValueLen, kcvValue, key.getPackageName(), 0);
                    // Any non-zero service code is replaced by a fixed return code; the service's
                    // own value appears only in the log line.
                    if (result != 0) {
                        Logger.log(TAG, "updateKeyWithAlgorithm is failed result = " + result);
                        return 33619969;
                    }
                } else {
                    //通过KEK写入IPEK密钥密文
                    int result = SDKInstance.mKey.InjectIPEKByKEK(key.getAlgorithmType(), ByteUtil.hexString2Bytes(key.getAzKeyValue()).length,
                            ByteUtil.hexString2Bytes(key.getAzKeyValue()), kcvValueLen, kcvValue, key.getPackageName());
                    if (result != 0) {
                        Logger.log(TAG, "InjectIPEKByKEK is failed result = " + result);
                        return 33619971;
                    }
                }

                //写入DUKPT算法的KSN
                byte[] ksnBytes = ByteUtil.hexString2Bytes(key.getAzKSN());
                // The length passed is the parsed byte count, so a 20-digit hex KSN gives 10.
                int result = SDKInstance.mKey.InjectIKSN(key.getPackageName(), ksnBytes.length, ksnBytes);
                if (result != 0) {
                    Logger.log(TAG, "InjectIKSN is failed result = " + result);
                    return 33619970;
                }
            } else if (key.getKeyType() == 3) {
                // Type 3 is loaded the same way whether or not it is plain text; only its key use
                // differs (1 encrypted, 0 plain).
                int result = SDKInstance.mKey.updateKeyWithAlgorithm(key.getKeyType(), key.getAlgorithmType(), intendUse, keyOut,
                        ByteUtil.hexString2Bytes(key.getAzKeyValue()), isCheckKCV, kcvValueLen, kcvValue, key.getPackageName(), 0);
                if (result != 0) {
                    Logger.log(TAG, "updateKeyWithAlgorithm is failed result = " + result);
                    return 33619969;
                }
            } else {
                //可写入除DUKPT外的密钥
                if (key.getIsPlainText()) {
                    // Plain-text keys of any other type are refused here without any service call.
                    Logger.log(TAG, "updateKeyWithAlgorithm is failed");
                    return 33619969;

                }else{
                    // Encrypted keys of other types are loaded with the key use from the switch,
                    // for example 3 for type 25.
                    int result = SDKInstance.mKey.updateKeyWithAlgorithm(key.getKeyType(), key.getAlgorithmType(), intendUse, keyOut,
                            ByteUtil.hexString2Bytes(key.getAzKeyValue()), isCheckKCV, kcvValueLen, kcvValue, key.getPackageName(), 0);

                    if (result != 0) {
                        Logger.log(TAG, "updateKeyWithAlgorithm is failed result = " + result);
                        return 33619969;
                    }
                }

            }
            Logger.log(TAG, "acquirer|addacquirekey success");
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Starts a PIN entry from the settings alone. It uses an empty 8-byte buffer, a PAN length of
     * 0 with a 16-byte zero buffer, and a listener whose callback returns 0 and does nothing else.
     * Result is the service code, or -1 on RemoteException.
     */
    public int configEMVPINSetting(PINSetting pinSetting) {
        String packageName = pinSetting.getPackageName();
        boolean isDukpt = pinSetting.isDUKPT();
        int timeOut = pinSetting.getTimeOut();
        int minPinLength = pinSetting.getMinPINLength();
        int maxPinLength = pinSetting.getMaxPINLength();
        int pinBlockType = pinSetting.getPinBlockFormat();
        boolean isBypass = pinSetting.isBypass();
        boolean isAutoComfirm = pinSetting.isAutoComfirm();
        boolean isFixLayout = pinSetting.isFixLayout();
        boolean isBuzzer = pinSetting.isBuzzer();
        boolean isClearButtonNotCannel = pinSetting.isClearButtonNotCannel();

        Logger.log(TAG, "configEMVPINSetting|pinSetting:" + pinSetting.toString());

        // A timeout of 0 is replaced by 60; any other value is passed through as given.
        if (pinSetting.getTimeOut() == 0)
            timeOut = 60;

        // Unlike the other PIN methods, the base here is 0x04, or 0x05 when bypass is allowed, so
        // bit 0x04 is set on every call. The options OR in 0x10, 0x20, 0x40 and 0x80; for example,
        // bypass plus buzzer gives 0x05 | 0x40 = 0x45.
        int flag = isBypass ? 0x05 : 0x04;
        if (isAutoComfirm) flag |= 0x10;
        if (isFixLayout) flag |= 0x20;
        if (isBuzzer) flag |= 0x40;
        if (isClearButtonNotCannel) flag |= 0x80;

        int result = -1;
        try {
            // DUKPT settings go to startPinInputForIPEK and all others to startPinInput, with the
            // same argument list.
            if (isDukpt) {
                Logger.log("Acquirer -->configEMVPINSetting isDukpt ");
                result = SDKInstance.mCore.startPinInputForIPEK(timeOut, packageName, flag,
                        minPinLength, maxPinLength, pinBlockType, new byte[8], 0, new byte[16], new ICallbackListener.Stub() {
                            @Override
                            public int emvCoreCallback(int i, byte[] bytes, byte[] bytes1, int[] ints) throws RemoteException {
                                return 0;
                            }
                        });
            } else {
                Logger.log("Acquirer -->configEMVPINSetting startPinInput ");
                result = SDKInstance.mCore.startPinInput(timeOut, packageName, flag, minPinLength,
                        maxPinLength, pinBlockType, new byte[8], 0, new byte[16], new ICallbackListener.Stub() {
                            @Override
                            public int emvCoreCallback(int i, byte[] bytes, byte[] bytes1, int[] ints) throws RemoteException {
                                return 0;
                            }
                        });
            }
        } catch (RemoteException e) {
            Log.d(TAG, "configEMVPINSetting: RemoteException");
            e.printStackTrace();
        }

        return result;
    }



    /**
     * Like configEMVPINSetting, but it forwards the caller's listener and the card PAN, and its
     * flag base is 0x00, or 0x01 for bypass. The listener is passed through untouched, so the
     * caller handles every service callback.
     */
    public int startPINInput(final PINSetting pinSetting, ICallbackListener callback) {

        String packageName = pinSetting.getPackageName();
        boolean isDukpt = pinSetting.isDUKPT();
        int timeOut = pinSetting.getTimeOut();
        int minPinLength = pinSetting.getMinPINLength();
        int maxPinLength = pinSetting.getMaxPINLength();
        int pinBlockType = pinSetting.getPinBlockFormat();
        boolean isBypass = pinSetting.isBypass();
        boolean isAutoComfirm = pinSetting.isAutoComfirm();
        boolean isFixLayout = pinSetting.isFixLayout();
        boolean isBuzzer = pinSetting.isBuzzer();
        boolean isClearButtonNotCannel = pinSetting.isClearButtonNotCannel();
        // 如果用户输入银行卡账号，则为真实账号
        String pan = pinSetting.getPan();
        // A null PAN is replaced by sixteen '0' characters, giving the service a PAN length of 16.
        // A non-null PAN is sent with its own length.
        if (pan == null) {
            pan = "0000000000000000";
        }
        if (pinSetting.getTimeOut() == 0)
            timeOut = 60;

        // For example, no bypass with auto-confirm and fixed layout gives 0x10 | 0x20 = 0x30.
        int flag = isBypass ? 0x01 : 0x00;
        if (isAutoComfirm) flag |= 0x10;
        if (isFixLayout) flag |= 0x20;
        if (isBuzzer) flag |= 0x40;
        if (isClearButtonNotCannel) flag |= 0x80;

        int result = -1;
        try {
            if (isDukpt) {
                Logger.log("Acquirer -->configEMVPINSetting isDukpt ");
                result = SDKInstance.mCore.startPinInputForIPEK(timeOut, packageName, flag,
                        minPinLength, maxPinLength, pinBlockType, new byte[8],
                        pan.length(), pan.getBytes(), callback);
            } else {
                Logger.log("Acquirer -->configEMVPINSetting startPinInput ");
                result = SDKInstance.mCore.startPinInput(timeOut, packageName, flag, minPinLength,
                        maxPinLength, pinBlockType, new byte[8],
                        pan.length(), pan.getBytes(), callback);
            }
        } catch (RemoteException e) {
            Log.d(TAG, "startPINInput: RemoteException");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Offline PIN entry using the public-key exponent and modulus from the settings and the
     * caller's listener. Only bypass is encoded in the flag; package name, DUKPT and the layout
     * options play no part. Success returns 0. On failure the result becomes the status word the
     * service left in the output buffer.
     */
    public int startPINInputOff(final PINSetting pinSetting, ICallbackListener callback) {

        int timeOut = pinSetting.getTimeOut();
        int minPinLength = pinSetting.getMinPINLength();
        int maxPinLength = pinSetting.getMaxPINLength();
        int pinBlockType = pinSetting.getPinBlockFormat();
        int publicKeyExp = pinSetting.getExponent();
        byte[] publicKeyModu = pinSetting.getPublicKey();
        boolean isBypass = pinSetting.isBypass();

        if (pinSetting.getTimeOut() == 0)
            timeOut = 60;

        int flag = isBypass ? 0x01 : 0x00;

        int result = -1;
        // Output parameters: the service fills pin and stores its byte count in pinLen[0].
        byte[] pin = new byte[255];
        int[] pinLen = new int[1];
        try {
            Logger.log("Acquirer -->configEMVPINSetting startPINInputOff ");
            result = SDKInstance.mCore.startPinInputOffLineForSingle(timeOut, flag, minPinLength,
                    maxPinLength, publicKeyExp, publicKeyModu, pinBlockType, pin, pinLen, callback);
        } catch (RemoteException e) {
            Log.d(TAG, "startPINInputOff: RemoteException");
            e.printStackTrace();
        }
        Log.d(TAG, "startPinInputOffLineForSingle res: " + result);

        // 失败时输出缓冲区中为状态字
        if (result != 0x00) {
            // The buffer is trimmed to the reported length and read as a hex number; for example,
            // bytes 0x69 0x85 give "6985" and result 0x6985 = 27013. With a length of 0 the string
            // is empty and the earlier code, such as -1 after a RemoteException, is kept. More
            // than eight hex digits, or a value above 7FFFFFFF, makes parseInt throw
            // NumberFormatException.
            pin = Arrays.copyOf(pin, pinLen[0]);
            String sw = ByteUtil.bytes2HexString(pin);
            if (!TextUtils.isEmpty(sw)) {
                result = Integer.parseInt(sw, 16);
            }
        }

        Log.d(TAG, "startPinInputOffLineForSingle: " + ByteUtil.bytes2HexString(pin));
        Log.d(TAG, "startPinInputOffLineForSingle Len: " + pinLen[0]);
        Log.d(TAG, "startPinInputOffLineForSingle 16 res: " + result);

        return result;
    }

    /**
     * start off pin
     *
     * @param activity
     * @param pinSetting
     * @param pinPadCallback
     * @return
     */
    public int startPINInputOff(final Activity activity, final PINSetting pinSetting, final PinPadInterface pinPadCallback) {
        // Activity variant of offline PIN entry. It takes the same arguments, uses a 128-byte
        // output buffer, and supplies a listener that forwards the service's pad commands to
        // pinPadCallback. The status-word handling after the call matches the other offline
        // method.
        int timeOut = pinSetting.getTimeOut();
        int minPinLength = pinSetting.getMinPINLength();
        int maxPinLength = pinSetting.getMaxPINLength();
        int pinBlockType = pinSetting.getPinBlockFormat();
        int publicKeyExp = pinSetting.getExponent();
        byte[] publicKeyModu = pinSetting.getPublicKey();
        boolean isBypass = pinSetting.isBypass();

        if (pinSetting.getTimeOut() == 0) {
            timeOut = 60;
        }

        int flag = isBypass ? 0x01 : 0x00;

        int result = -1;
        byte[] pinBlock = new byte[128];
        int[] pinBlockLen = new int[1];
        try {
            Logger.log("Acquirer -->configEMVPINSetting startPINInputOff ");
            result = SDKInstance.mCore.startPinInputOffLineForSingle(timeOut, flag, minPinLength,
                    maxPinLength, publicKeyExp, publicKeyModu, pinBlockType, pinBlock, pinBlockLen, new ICallbackListener.Stub() {
                        // Dispatches on inData[0]: 0x01, 0x02 or 0x03. Any other value leaves
                        // outData and outLen untouched, and the callback still returns 0.
                        @Override
                        public int emvCoreCallback(int cmd, byte[] inData, byte[] outData, int[] outLen) throws RemoteException {
                            Logger.log(TAG, "startPINInput|emvCoreCallback:");

                            // PIN pad display and prepare layout
                            if (inData[0] == 0x01) {
                                // Prepare layout of inData: byte 1 is the PIN type (0x01 logged as
                                // online), byte 2 the reversal flag and byte 3 a length. Bytes 4
                                // to 13 are a ten-byte card number decoded with the default
                                // charset; copyOfRange pads with zeros if inData is shorter than
                                // 14 bytes.
                                Logger.log(TAG, "startPINInput|CALLBACK_PINN|PIN_CMD_PREPARE:");
                                pinPadCallback.displayPINPAD();
                                // Get PIN Pad button information
                                PinPadConfig buttonConfig = pinPadCallback.getPINPADButton();
                                Logger.log(TAG, "startPINInput|CALLBACK_PINN|PIN_CMD_PREPARE inData len:" + inData.length);
                                byte pinType = inData[1];
                                byte isReversal = inData[2];
                                byte len = inData[3];
                                byte[] cardNoByte = Arrays.copyOfRange(inData, 4, 14);
                                String cardNo = new String(cardNoByte);
                                Logger.log(TAG, "startPINInput|CALLBACK_PINN|PIN_CMD_PREPARE pinType:" + (pinType == 0x01 ? "OnlinePIN" : "OfflinePIN"));

                                // update pinpad display layout
                                pinPadCallback.refreshPINPADLayout(pinType, isReversal, len, cardNo);

                                // PinPadConfig
                                byte[] byteData = TransProcess.getCoordinateFromButton(activity, buttonConfig);

                                // The button coordinate bytes go back to the service through
                                // outData and outLen. outData must hold at least byteData.length
                                // bytes, or arraycopy throws.
                                System.arraycopy(byteData, 0, outData, 0, byteData.length);
                                outLen[0] = byteData.length;
                            }

                            // pin pad input update
                            if (inData[0] == 0x02) {
                                Logger.log(TAG, "startPINInput|CALLBACK_PINN|PIN_CMD_UPDATE:");

                                // Byte 1 is passed on as is, and the reply is a single 0x00 byte.
                                pinPadCallback.updatePINPAD(inData[1]);

                                outData[0] = 0x00;
                                outLen[0] = 1;
                            }

                            // Exit pin pad
                            if (inData[0] == 0x03) {
                                Logger.log(TAG, "startPINInput|CALLBACK_PINN|PIN_CMD_QUIT:");
                                // Byte 1 is the result. PIN bytes are read only when it is 0 and
                                // byte 2 is non-zero: byte 3 gives their count, taken from offset
                                // 4, so a len of 8 copies inData[4..11]. In every other case
                                // pinData stays null and len stays 0.
                                byte result = inData[1];
                                byte[] pinData = null;
                                byte len = 0;
                                byte keyNo = 0;
                                if (result == 0x00) {
                                    keyNo = inData[2];
                                    if (keyNo != 0) {
                                        len = inData[3];
                                        pinData = Arrays.copyOfRange(inData, 4, 4 + len);
                                    }
                                }

                                Logger.log(TAG, "startPINInput|CALLBACK_PINN|PIN_CMD_QUIT result:" + result);
                                // The pad is dismissed before pinPadResult runs, so the result
                                // handler sees it already closed.
                                pinPadCallback.dismissPINPAD();
                                pinPadCallback.pinPadResult(result, keyNo, len, pinData);

                                outData[0] = 0x00;
                                outLen[0] = 1;
                            }
                            return 0;
                        }
                    });
        } catch (RemoteException e) {
            Log.d(TAG, "startPINInputOff: RemoteException");
            e.printStackTrace();
        }
        Log.d(TAG, "startPinInputOffLineForSingle res: " + result);

        // 失败时输出缓冲区中为状态字
        if (result != 0x00) {
            // Same status-word conversion as the other offline method; for example, a two-byte
            // buffer 0x63 0xC2 yields 0x63C2.
            pinBlock = Arrays.copyOf(pinBlock, pinBlockLen[0]);
            String sw = ByteUtil.bytes2HexString(pinBlock);
            if (!TextUtils.isEmpty(sw)) {
                result = Integer.parseInt(sw, 16);
            }
        }

        Log.d(TAG, "startPinInputOffLineForSingle: " + ByteUtil.bytes2HexString(pinBlock));
        Log.d(TAG, "startPinInputOffLineForSingle Len: " + pinBlockLen[0]);
        Log.d(TAG, "startPinInputOffLineForSingle 16 res: " + result);

        return result;
    }

    /**
     * start pin input
     *
     * @param activity
     * @param pinSetting
     * @param pinPadCallback
     * @return
     */
    public int startPINInput(final Activity activity, final PINSetting pinSetting, final PinPadInterface pinPadCallback) {
        // Activity variant of online PIN entry. It builds the same PAN default and flags as
        // startPINInput(PINSetting, ICallbackListener), but returns -1 for an empty package name.
        // Its listener handles pad commands the same way as the offline Activity variant. The
        // service result is returned without any status-word conversion.
        String packageName = pinSetting.getPackageName();
        String pan = pinSetting.getPan();
        if (pan == null) {
            pan = "0000000000000000";
        }
        boolean isDukpt = pinSetting.isDUKPT();
        int timeOut = pinSetting.getTimeOut();
        int minPinLength = pinSetting.getMinPINLength();

        int maxPinLength = pinSetting.getMaxPINLength();
        int pinBlockType = pinSetting.getPinBlockFormat();
        boolean isBypass = pinSetting.isBypass();
        boolean isAutoComfirm = pinSetting.isAutoComfirm();
        boolean isFixLayout = pinSetting.isFixLayout();
        boolean isBuzzer = pinSetting.isBuzzer();
        boolean isClearButtonNotCannel = pinSetting.isClearButtonNotCannel();

        if (pinSetting.getTimeOut() == 0)
            timeOut = 60;

        int flag = isBypass ? 0x01 : 0x00;
        if (isAutoComfirm)
            flag |= 0x10;
        if (isFixLayout)
            flag |= 0x20;
        if (isBuzzer)
            flag |= 0x40;
        if (isClearButtonNotCannel)
            flag |= 0x80;

        // Checked after the flag is built but before the listener is created or any service call
        // is made.
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }

        int result = -1;
        // A single final listener shared by the DUKPT and non-DUKPT branches. It is called back by
        // the service while PIN entry runs.
        final ICallbackListener callback = new ICallbackListener.Stub() {
            @Override
            public int emvCoreCallback(int cmd, byte[] inData, byte[] outData, int[] outLen) throws RemoteException {
                Logger.log(TAG, "startPINInput|emvCoreCallback:");

                // PIN pad display and prepare layout
                if (inData[0] == 0x01) {
                    Logger.log(TAG, "startPINInput|CALLBACK_PINN|PIN_CMD_PREPARE:");
                    pinPadCallback.displayPINPAD();
                    // Get PIN Pad button information
                    PinPadConfig buttonConfig = pinPadCallback.getPINPADButton();
                    Logger.log(TAG, "startPINInput|CALLBACK_PINN|PIN_CMD_PREPARE inData len:" + inData.length);
                    byte pinType = inData[1];
                    byte isReversal = inData[2];
                    byte len = inData[3];
                    // Ten bytes from offset 4; they are zero-padded if inData ends earlier.
                    byte[] cardNoByte = Arrays.copyOfRange(inData, 4, 14);
                    String cardNo = new String(cardNoByte);
                    Logger.log(TAG, "startPINInput|CALLBACK_PINN|PIN_CMD_PREPARE pinType:" + (pinType == 0x01 ? "OnlinePIN" : "OfflinePIN"));

                    // update pinpad display layout
                    pinPadCallback.refreshPINPADLayout(pinType, isReversal, len, cardNo);

                    // PinPadConfig
                    byte[] byteData = TransProcess.getCoordinateFromButton(activity, buttonConfig);

                    // Coordinates from TransProcess are copied into the service's reply buffer,
                    // and their length is stored in outLen[0].
                    System.arraycopy(byteData, 0, outData, 0, byteData.length);
                    outLen[0] = byteData.length;
                }

                // pin pad input update
                if (inData[0] == 0x02) {
                    Logger.log(TAG, "startPINInput|CALLBACK_PINN|PIN_CMD_UPDATE:");

                    pinPadCallback.updatePINPAD(inData[1]);

                    outData[0] = 0x00;
                    outLen[0] = 1;
                }

                // Exit pin pad
                if (inData[0] == 0x03) {
                    Logger.log(TAG, "startPINInput|CALLBACK_PINN|PIN_CMD_QUIT:");
                    // Byte 1 is the result; the key number and PIN bytes are read only when it is
                    // 0x00 and the key number is non-zero.
                    byte result = inData[1];
                    byte[] pinData = null;
                    byte len = 0;
                    byte keyNo = 0;
                    if (result == 0x00) {
                        keyNo = inData[2];
                        if (keyNo != 0) {
                            len = inData[3];
                            pinData = Arrays.copyOfRange(inData, 4, 4 + len);
                        }
                    }

                    Logger.log(TAG, "startPINInput|CALLBACK_PINN|PIN_CMD_QUIT result:" + result);
                    pinPadCallback.dismissPINPAD();
                    pinPadCallback.pinPadResult(result, keyNo, len, pinData);

                    outData[0] = 0x00;
                    outLen[0] = 1;
                }
                return 0;
            }
        };
        try {
            // Same routing as configEMVPINSetting: DUKPT goes to startPinInputForIPEK and
            // everything else to startPinInput.
            if (isDukpt) {
                Logger.log("Acquirer -->startPininput isDukpt ");
                result = SDKInstance.mCore.startPinInputForIPEK(timeOut, packageName, flag,
                        minPinLength, maxPinLength, pinBlockType, new byte[8],
                        pan.length(), pan.getBytes(), callback);
            } else {
                Logger.log("Acquirer -->startPinInput");
                result = SDKInstance.mCore.startPinInput(timeOut, packageName, flag, minPinLength,
                        maxPinLength, pinBlockType, new byte[8],
                        pan.length(), pan.getBytes(), callback);
            }
        } catch (RemoteException e) {
            Log.d(TAG, "startPINInput: RemoteException");
            e.printStackTrace();
        }
        return result;
    }

}
