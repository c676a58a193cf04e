package com.ixritec.emvprocess;

import android.app.Activity;
import android.os.RemoteException;
import android.util.Log;

import com.ixritec.emvprocess.bean.CVMItem;
import com.ixritec.emvprocess.bean.CVMResults;
import com.ixritec.emvprocess.bean.OnlineResult;
import com.ixritec.emvprocess.bean.PINSetting;
import com.ixritec.emvprocess.bean.PinPadConfig;
import com.ixritec.emvprocess.bean.TransInfoBean;
import com.ixritec.emvprocess.common.CommonException;
import com.ixritec.emvprocess.interfaces.ProcessInterface;
import com.ixritec.emvprocess.tlv.TlvUtil;
import com.ixritec.emvprocess.utils.ByteUtil;
import com.ixritec.emvprocess.utils.ReturnCodeUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import sdk4.jalrarix.libemvbinder.EmvParam;
import sdk4.jalrarix.libemvbinder.OnlineResults;

import jalrarix.sdk4.emv.ICallbackListener;
import jalrarix.sdk4.libbasebinder.HEX;

public class TransProcess {
    private ICallbackListener contactlessCallBack;

    private int[] results;

    private int transStatus = -1;
    private int kernalPath = -1; // 当前交易执行的内核


    /**
     * 接触交易流程，CVM 由应用处理后再交给内核
     */
    public int doContactDefinitelyCVM(final Activity context, final TransInfoBean transInfoBean, final ProcessInterface processInterface) {
        Log.d("TransProcess", "doContactDefinitelyCVM|start");
        ICallbackListener.Stub callback = new ICallbackListener.Stub() {
            @Override
            public int emvCoreCallback(int nCommand, byte[] nInput, byte[] nOutput, int[] nOLen) throws RemoteException {
                if (nCommand != 2818) {
                    Logger.log("TransProcess", "doContactDefinitelyCVM|emvCoreCallback inData:" + HEX.bytesToHex(nInput));
                }
                Logger.log("TransProcess", "doContactDefinitelyCVM| start command:0x" + ByteUtil.intToHexString(nCommand));
                Logger.log("TransProcess", "doContactDefinitelyCVM|emvCoreCallback command:" + nCommand);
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
                        if (pinSetting == null) {
                            if (transInfoBean.getPinSetting() != null) {
                                transInfoBean.getPinSetting();
                                nOutput[0] = (byte) 0;
                                nOLen[0] = 1;
                            }
                        } else {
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
            EmvParam emvParam = getEMVParamFromTerminalSetting(transInfoBean.getTerminalSetting(), transInfoBean.getTransType(), transInfoBean.getTransType9C(), context);
            Logger.log("TransProcess", "doContactDefinitelyCVM|getEMVParamFromTerminalSetting");
            if (emvParam == null) {
                return 67239954;
            }
            SDKInstance.mEmvCore.setParam(emvParam.toByteArray());
            Logger.log("TransProcess", "doContactDefinitelyCVM|setParam");
            int transType = 1;
            rv = SDKInstance.mEmvCore.appSel(transType, transInfoBean.getTransNumber(), callback);
            Logger.log("TransProcess", "doContactDefinitelyCVM|appSel result: " + rv);
            if (rv == -2) {
                return 67174417;
            } else if (rv != 0) {
                return 67174401;
            }
            rv = SDKInstance.mEmvCore.readAppData(callback);
            Logger.log("TransProcess", "doContactDefinitelyCVM|readAppData result: " + rv);
            if (rv != 0) {
                return 67174402;
            } else {
                String pan = getPanFromEMVCard(SDKInstance.mEmvCore);
                processInterface.displayPan(pan);
            }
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
            Logger.log("TransProcess", "doContactTransAsyncOnline|cardAuth result: " + rv);

            // 将不需要用户认证(CVM)的数据传入EMVCore
            byte[] outDataTest = new byte[255];
            int[] lenBuffTest = new int[1];
            int ret = SDKInstance.mEmvCore.procContactTransNoCVM(outDataTest, lenBuffTest, callback);
            byte[] tlvPackageData = Arrays.copyOf(outDataTest, lenBuffTest[0]);
            Logger.log("TransProcess", "doContactTransAsyncOnline|procContactTransNoCVM result: " + ret);
            Log.d("TransProcess", " procContactTransNoCVM outData=" + ByteUtil.bytes2HexString(tlvPackageData));
            Log.d("TransProcess", " procContactTransNoCVM outDataLen=" + lenBuffTest[0]);
            if (ret != 0) {
                return ret;
            }
            //生成CVM结果
            ArrayList<CVMItem> cvmItems = processInterface.customCVM();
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

            tlvPackageData = TlvUtil.formtlvPackage(fMap);
            Log.d("TransProcess", "doContactDefinitelyCVM ---: " + ByteUtil.bytes2HexString(tlvPackageData));
            ret = SDKInstance.mEmvCore.procContactTransCVMResults(tlvPackageData.length, tlvPackageData, callback);
            Logger.log("TransProcess", "doContactTransAsyncOnline|procContactTransCVMResults result: " + ret);

            if (ret == 117) {  // 上送联机
                OnlineResult onlineResult = processInterface.processOnline();
                Logger.log("Process.CALLBACK_ONLINE|processOnline : " + ByteUtil.bytes2HexString(onlineResult.getBytes()));

                OnlineResults onlineResults = new OnlineResults();
                int transStatus = onlineResult.getTransStatus();
                if (onlineResult != null) {

                    onlineResults.setExecuteResult(ByteUtil.bytes2HexString(new byte[]{(byte) transStatus}));
                    onlineResults.setAuthorizationResponseCode(ByteUtil.str2HexStr(onlineResult.getDE39()));
                    onlineResults.setAuthorizationIDResponse(ByteUtil.str2HexStr(onlineResult.getDE38()));
                    onlineResults.setAuthorizationData(onlineResult.getTag91Data());
                    onlineResults.setScript(onlineResult.packScriptData());

                    //通知sdk联机结果
                    Logger.log("TransProcess", "doContactTransAsyncOnline|returnBytes: \n" + onlineResults.print());

                    rv = SDKInstance.mEmvCore.procContactTransOnlineResults(onlineResults, callback);
                    Logger.log("TransProcess", "doContactTransAsyncOnline|procContactTransOnlineResults result: " + rv);

                    if (rv == 0) {
                        return 0;
                    }
                }
                return 67174405;
            } else if (kernalPath == 1 && transInfoBean.getTransType() == 9) {
                byte[] outData3 = new byte[100];
                int[] lenBuff3 = new int[1];
                ret = SDKInstance.mEmvCore.getTLV(0x9F27, outData3, lenBuff3);
                byte[] cryptogramInfo = Arrays.copyOf(outData3, lenBuff3[0]);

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
        } catch (CommonException e) {
            e.printStackTrace();
            return e.code;
        }
        return 0;
    }

}
