package com.ixritec.emvprocess;

import android.app.Activity;
import android.os.RemoteException;
import com.ixritec.emvprocess.bean.OnlineResult;
import com.ixritec.emvprocess.bean.PINSetting;
import com.ixritec.emvprocess.bean.PinPadConfig;
import com.ixritec.emvprocess.bean.TransInfoBean;
import com.ixritec.emvprocess.interfaces.ProcessInterface;
import com.ixritec.emvprocess.utils.ByteUtil;
import com.ixritec.emvprocess.utils.ReturnCodeUtil;
import java.util.Arrays;
import sdk4.jalrarix.libemvbinder.EmvParam;
import sdk4.jalrarix.libemvbinder.OnlineResults;

import jalrarix.sdk4.emv.ICallbackListener;
import jalrarix.sdk4.libbasebinder.HEX;

/**
 * Drives one contact EMV transaction on the SDK kernel and answers the kernel's callbacks through
 * a ProcessInterface. The results field is not used by the method shown, and the transStatus field
 * is never written by it.
 */
public class TransProcess {
    private int transStatus = -1;
    private int[] results;
    private String tag5F2A_str = "";

    /**
     * Runs a contact EMV transaction and completes it with the online result once the kernel asks for it.
     *
     * @return 0 on success, otherwise an error code
     */
    public int doContactTransAsyncOnline(final Activity activity, TransInfoBean commonParam,
                                         final ProcessInterface process) {
        Logger.log("TransProcess", "doContactTransAsyncOnline|start");
        // Kernel callback shared by appSel, readAppData, cardAuthListener and
        // procContactTransNoBlock. Each handled command writes its reply into outData and the byte
        // count into outDataLen[0]. Unknown commands leave both untouched and still return 0.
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
                        // The choice from processMutilAID is cut to one byte, so only values 0 to
                        // 255 reach the kernel unchanged.
                        outData[0] = (byte) process.processMutilAID(aid);
                        outDataLen[0] = 1;
                        break;
                    case 2830: // 0x0B0E CALLBACK_PINN
                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_PINN:");
                        PINSetting ps = process.ConfigTransTPK();
                        // Without a PINSetting from process, the kernel gets the one-byte 0x00
                        // reply only when commonParam holds a setting. If both are null, nothing
                        // is written to outData or outDataLen.
                        if (ps == null) {
                            if (commonParam.getPinSetting() != null) {
                                commonParam.getPinSetting();
                                outData[0] = 0x00;
                                outDataLen[0] = 1;
                            }
                        } else {
                            // PIN entry runs through Acquirer with its own listener. inData[0]
                            // selects the step: 0x01 prepare, 0x02 update, 0x03 quit. This is the
                            // same layout as the CALLBACK_PIN branch below.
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
                                        // Bytes 4 to 13 are the card number, 10 bytes turned into
                                        // a String with the platform default charset.
                                        byte[] pan = Arrays.copyOfRange(inData, 4, 14);
                                        String cardNo = new String(pan);
                                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_PINN|PIN_CMD_PREPARE pinType:" + (pinType == 0x01 ? "OnlinePIN" : "OfflinePIN"));
                                        process.refreshPINPADLayout(pinType, encryType, targetLen, cardNo);
                                        // The kernel receives the button coordinates built from
                                        // the pad layout. That is why refreshPINPADLayout has to
                                        // run before this line.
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
                                        // Only pinType 0x00 carries a bypass flag and a PIN block.
                                        // A non-zero bypass means inData[3] holds the block length
                                        // and the block starts at index 4. For example, a length
                                        // of 8 takes bytes 4 to 11. Length is a signed byte, so
                                        // values above 127 become negative.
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
                        // transAmount from commonParam wins over process.setTransAmount(). The
                        // bytes are copied as they are, so outData must be at least that long.
                        byte[] amount = commonParam.transAmount != null ? commonParam.transAmount.getBytes() : process.setTransAmount().getBytes();
                        System.arraycopy(amount, 0, outData, 0, amount.length);
                        outDataLen[0] = amount.length;
                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_AMOUNT outData " + ByteUtil.bytes2HexString(outData));
                        break;
                    case 2821: // 0x0B05 CALLBACK_ONLINE
                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_ONLINE:");
                        OnlineResult oc = process.processOnline();
                        // For quick chip the response code is forced to "00" and the status to 0
                        // before packing, whatever processOnline returned.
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
                        process.processAdvice(inData);
                        outData[0] = 0x00;
                        outDataLen[0] = 1;
                        break;
                    case 2823: // 0x0B07 CALLBACK_PINRESULT
                        Logger.log("TransProcess", "doContactTransAsyncOnline|CALLBACK_PINRESULT:");
                        process.displayOfflinePinVerifyResult();
                        // Bypass -1 and length 0 with no block separate an offline PIN result
                        // report from a PIN_CMD_QUIT report.
                        process.pinPadResult(inData[0], (byte) -1, (byte) 0, null);
                        outData[0] = 0x00;
                        outDataLen[0] = 1;
                        break;
                    case 2832: // 0x0B10
                        Logger.log("TransProcess", "doContactTransAsyncOnline| CALLBACK_OB10");
                        // The three bytes are laid out as tag 9C, length 1, value 0x20. This is
                        // the same tag read back with getTLV after appSel.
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
            // The kernel calls must run in this order: transInit, setParam, appSel, readAppData,
            // then reading the card number, the interrupt check, PIN configuration,
            // cardAuthListener, and finally procContactTransNoBlock.
            SDKInstance.mEmvCore.transInit();
            Logger.log("TransProcess", "doContactTransAsyncOnline|transInit");
            EmvParam emvParam = getEMVParamFromTerminalSetting(commonParam.getTerminalSetting(), commonParam.getTransType(), commonParam.getTransType9C(), activity);
            Logger.log("TransProcess", "doContactTransAsyncOnline|setUcDataCaptureFlag is ture");
            Logger.log("TransProcess", "doContactTransAsyncOnline|getEMVParamFromTerminalSetting");
            // Stops before any parameter reaches the kernel.
            if (emvParam == null) {
                return 0x04020012; // 67239954
            }
            SDKInstance.mEmvCore.setParam(emvParam.toByteArray());
            Logger.log("TransProcess", "doContactTransAsyncOnline|setParam");
            int nCallResult = SDKInstance.mEmvCore.appSel(1, commonParam.getTransNumber(), callbackListener);
            Logger.log("TransProcess", "doContactTransAsyncOnline|appSel result: " + nCallResult);
            // Tag 9C is read back into a 100-byte buffer only for logging. outCount[0] gives the
            // real length.
            byte[] tagTLV9CData = new byte[100];
            int[] outCount = new int[1];
            SDKInstance.mEmvCore.getTLV(0x9C, tagTLV9CData, outCount);
            Logger.log("TransProcess", "doContactTransAsyncOnline| CALLBACK_OB10" + " tagTLV9CData " + ByteUtil.bytes2HexString(Arrays.copyOf(tagTLV9CData, outCount[0])));
            // -2 is tested before the general non-zero check so that it gets its own return code.
            if (nCallResult == -2) {
                return 0x04010011; // 67174417
            }
            if (nCallResult != 0) {
                return 0x04010001; // 67174401
            }
            int readAppDataResult = SDKInstance.mEmvCore.readAppData(callbackListener);
            Logger.log("TransProcess", "doContactTransAsyncOnline|readAppData result: " + readAppDataResult);
            if (readAppDataResult != 0) {
                return 0x04010002; // 67174402
            }

            String cardNo = getPanFromEMVCard(SDKInstance.mEmvCore);
            process.displayPan(cardNo);
            // getAppData must run before the next call, because tag5F2A_str is part of the string
            // built there.
            getAppData();

            // process gets the card number and tag5F2A_str joined by a comma. For example, "1234"
            // and "0840" give "1234,0840". Any non-zero answer breaks off the card command.
            int transCheckResult = process.interruptibleEMV(cardNo + "," + tag5F2A_str);
            if (transCheckResult != 0) {
                SDKInstance.mBankCard.breakOffCommand();
                return 0x040100FF; // 67174655
            }
            // A PINSetting from process takes precedence over the one in commonParam. If both are
            // null, no PIN setting is configured.
            PINSetting p = process.ConfigTransTPK();
            if (p == null) {
                if (commonParam.getPinSetting() != null) {
                    Acquirer.getInstance().configEMVPINSetting(commonParam.getPinSetting());
                }
            } else {
                Acquirer.getInstance().configEMVPINSetting(p);
            }
            int cardAuthListenerResult = SDKInstance.mEmvCore.cardAuthListener(callbackListener);
            Logger.log("TransProcess", "doContactTransAsyncOnline|cardAuthListener result: " + cardAuthListenerResult);
            int contactStateResult = SDKInstance.mEmvCore.procContactTransNoBlock(callbackListener);
            Logger.log("TransProcess", "doContactTransAsyncOnline|procContactTransNoBlock result: " + contactStateResult);
            // Only result 0x75 (117) leads to fetching an online result and passing it to
            // procContactTransOnlineResults. Every other value is mapped by contactReturn.
            if (contactStateResult == 0x75 || contactStateResult == 117) {
                OnlineResult oc = process.processOnline();
                if (oc != null && oc.isQuickChip()) {
                    oc.setDE39("00");
                    oc.setTransStatus(0);
                }
                Logger.log("Process" + ".CALLBACK_ONLINE" + "|processOnline : " + ByteUtil.bytes2HexString(oc.getBytes()));
                OnlineResults onlineResults = new OnlineResults();
                // This local shadows the transStatus field, which stays unchanged.
                int transStatus = oc.getTransStatus();

                if (oc != null) {
                    // The status is packed into a single byte and hex-encoded. For example, status
                    // 0 gives "00".
                    byte[] returnBytes = new byte[]{(byte) transStatus};
                    onlineResults.setExecuteResult(ByteUtil.bytes2HexString(returnBytes));
                    onlineResults.setAuthorizationResponseCode(ByteUtil.str2HexStr(oc.getDE39()));
                    onlineResults.setAuthorizationIDResponse(ByteUtil.str2HexStr(oc.getDE38()));
                    onlineResults.setAuthorizationData(oc.getTag91Data());
                    onlineResults.setScript(oc.packScriptData());
                    Logger.log("TransProcess", "doContactTransAsyncOnline|returnBytes: " + "\n" + onlineResults.print());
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
            e.printStackTrace();
        }
        return 0x040100FF;  // 67174655
    }
}
