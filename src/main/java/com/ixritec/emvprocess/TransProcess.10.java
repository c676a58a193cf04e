package com.ixritec.emvprocess;

import android.app.Activity;
import android.os.Build;
import android.os.RemoteException;
import com.ixritec.emvprocess.bean.OnlineResult;
import com.ixritec.emvprocess.bean.PINSetting;
import com.ixritec.emvprocess.bean.PinPadConfig;
import com.ixritec.emvprocess.bean.TransInfoBean;
import com.ixritec.emvprocess.interfaces.ProcessInterface;
import com.ixritec.emvprocess.utils.ByteUtil;
import java.util.Arrays;
import sdk4.jalrarix.libemvbinder.EmvParam;

import jalrarix.sdk4.emv.ICallbackListener;
import jalrarix.sdk4.libbasebinder.HEX;

public class TransProcess {
    // EMV tags whose values are encrypted into the C2 block
    private int[] sensitiveList = {24362, 130, 132, 149, 154, 90, 156, 87, 40735, 40706, 40707, 40713, 40720, 40730, 40734, 40742, 40743, 40755, 40756, 40757, 40758, 40759, 40769, 40787, 24372, 40814, 40828, 138};
    // EMV tags appended in clear after the encrypted blocks
    private int[] notSensitiveList = {40761, 80, 24352, 142, 14647593, 14647573, 14647574};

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


}
