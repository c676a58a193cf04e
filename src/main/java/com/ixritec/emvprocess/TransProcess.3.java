package com.ixritec.emvprocess;

import android.app.Activity;
import android.os.RemoteException;
import android.text.TextUtils;
import com.ixritec.emvprocess.bean.CardInfoData;
import com.ixritec.emvprocess.bean.OnlineResult;
import com.ixritec.emvprocess.bean.PINSetting;
import com.ixritec.emvprocess.bean.PinPadConfig;
import com.ixritec.emvprocess.bean.TransInfoBean;
import com.ixritec.emvprocess.common.CommonException;
import com.ixritec.emvprocess.interfaces.ProcessInterface;
import com.ixritec.emvprocess.utils.ByteUtil;
import java.util.Arrays;

import sdk4.jalrarix.libemvbinder.EmvCore;
import sdk4.jalrarix.libemvbinder.EmvParam;

import jalrarix.sdk4.emv.ICallbackListener;
import jalrarix.sdk4.libbasebinder.HEX;

public class TransProcess {

    // 接触式
    public int contactTrans(final Activity activity, final TransInfoBean transInfoBean, final ProcessInterface processInterface) {
        Logger.log("TransProcess", "contactTrans|start");

        // One listener serves appSel, readAppData and procContactTrans. Each callback puts its
        // reply in returnbuff and the reply length in retVal[0].
        ICallbackListener listener = new ICallbackListener.Stub() {

            @Override
            public int emvCoreCallback(int cmd, byte[] inData, byte[] returnbuff, int[] retVal) throws RemoteException {
                Logger.log("TransProcess", "contactTrans|emvCoreCallback inData len:" + (inData == null ? 0 : inData.length));
                Logger.log("TransProcess", "contactTrans| start command:0x" + ByteUtil.intToHexString(cmd));
                Logger.log("TransProcess", "contactTrans|emvCoreCallback command:" + cmd);
                switch (cmd) {

                    case 2817: // CALLBACK_NOTIFY
                        Logger.log("TransProcess", "contactTrans|CALLBACK_NOTIFY:");
                        String[] aids = getAidCandidateList(inData);
                        // The chosen index is cast to one byte, so only its low 8 bits reach the
                        // kernel. For example, 256 is sent as 0.
                        returnbuff[0] = (byte) processInterface.processMutilAID(aids);
                        retVal[0] = 1;
                        break;
                    case 2818: // CALLBACK_PIN
                        Logger.log("TransProcess", "contactTrans|CALLBACK_PIN:");
                        // inData[0] is a sub-command: 0x01 prepare, 0x02 update, 0x03 quit. The
                        // checks are separate ifs, so any other value writes no reply.
                        if (inData[0] == 0x01) {
                            Logger.log("TransProcess", "contactTrans|PIN_CMD_PREPARE:");
                            processInterface.displayPINPAD();
                            //需要确保button是填好的
                            PinPadConfig button = processInterface.getPINPADButton();
                            Logger.log("TransProcess", "ContactTrans|PIN_CMD_PREPARE inData len:" + inData.length);

                            byte pinType = inData[1];   //密码类型 0x00：脱机PIN 0x01：联机PIN
                            byte btnType = inData[2];
                            byte bypass_flag = inData[3];
                            // Bytes 4 to 13 (ten bytes) become the initial pad text, decoded with
                            // the platform default charset.
                            byte[] btnStatus = Arrays.copyOfRange(inData, 4, 14);
                            String initail_text = new String(btnStatus);
                            processInterface.refreshPINPADLayout(pinType, btnType, bypass_flag, initail_text);

                            // The output is always 113 bytes, so returnbuff must hold at least
                            // that many.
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
                        if (inData[0] == 0x03) {
                            Logger.log("TransProcess", "contactTrans|PIN_CMD_QUIT:");
                            byte pinType = inData[1];
                            //获取基础数据
                            byte byteStatus = 0, len = 0;
                            byte[] pin_block = null;
                            // A PIN block is read only for offline PIN with a non-zero status.
                            // Online PIN always reports status 0, length 0 and a null block.
                            if (pinType == 0x00) {   //脱机PIN
                                byteStatus = inData[2];
                                if (byteStatus != 0x00) {
                                    len = inData[3]; //PIN密文数据长度
                                    // The block runs from byte 4 for len bytes. For example, len 8
                                    // copies inData[4..11].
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
                        // transAmount takes priority over asking processInterface. The string's
                        // bytes are copied as they are, with no terminator, and retVal carries
                        // their count.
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
                        OnlineResult onlineResult = processInterface.processOnline();
                        // A quick-chip result is forced to response code "00" and status 0 before
                        // it is serialised, whatever the host returned.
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
                        processInterface.processAdvice(inData);
                        returnbuff[0] = 0;
                        retVal[0] = 1;
                        break;
                    case 2830: // CALLBACK_PINN
                        Logger.log("TransProcess", "contactTrans|CALLBACK_PINN:");
                        //启动PIN输入
                        PINSetting pinSetting = processInterface.ConfigTransTPK();
                        // With no TPK setting, the reply 0 of length 1 is written only when the
                        // bean holds a PIN setting. Otherwise returnbuff and retVal are left
                        // untouched.
                        if (pinSetting == null){
                            if (transInfoBean.getPinSetting() != null){
                                transInfoBean.getPinSetting();
                                returnbuff[0] = 0;
                                retVal[0] = 1;
                            }
                        } else {
                            // PIN entry reports through its own listener. Its sub-commands
                            // 0x01/0x02/0x03 are handled the same way as in CALLBACK_PIN.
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
                        // Passes inData[0] as the PIN type, with status -1, length 0 and no PIN
                        // block.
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
            // Starts a fresh kernel transaction before any parameters are loaded.
            SDKInstance.mEmvCore.transInit();
            Logger.log("TransProcess", "contactTrans|transInit");
            EmvParam emvParam = getEMVParamFromTerminalSetting(transInfoBean.getTerminalSetting(), transInfoBean.getTransType(), transInfoBean.getTransType9C(), activity);
            Logger.log("TransProcess", "contactTrans|getEMVParamFromTerminalSetting");
            // A null parameter set ends the flow before any card step runs.
            if (emvParam == null) {
                return 67239954;
            }
            SDKInstance.mEmvCore.setParam(emvParam.toByteArray());
            Logger.log("TransProcess", "contactTrans|setParam");

            int appResult = SDKInstance.mEmvCore.appSel(1, transInfoBean.getTransNumber(), listener);
            Logger.log("TransProcess", "contactTrans|appSel result: " + appResult);
            // appSel result -2 gets its own return code. Every other non-zero result gets a single
            // shared code.
            if (appResult == -2) {
                return 67174417;
            } else if (appResult != 0) {
                return 67174401;
            }

            int readResult = SDKInstance.mEmvCore.readAppData(listener);
            Logger.log("TransProcess", "contactTrans|readAppData result: " + readResult);
            if (readResult != 0) {
                return 67174402;
            }

            // The PAN is read only after readAppData, because tags 5A and 57 come from the records
            // read there.
            String pan = getPanFromEMVCard(SDKInstance.mEmvCore);
            processInterface.displayPan(pan);

            // The PIN setting is configured before cardAuth and procContactTrans, because PIN
            // callbacks arrive during processing. The one from ConfigTransTPK takes priority over
            // the bean's.
            PINSetting pinSetting = processInterface.ConfigTransTPK();
            if (pinSetting == null){
                if (transInfoBean.getPinSetting() != null){
                    Acquirer.getInstance().configEMVPINSetting(transInfoBean.getPinSetting());
                }
            }else {
                Acquirer.getInstance().configEMVPINSetting(pinSetting);
            }

            // The cardAuth result is only logged. Processing continues whatever it returns.
            int cardAuthResult = SDKInstance.mEmvCore.cardAuth();
            Logger.log("TransProcess", "contactTrans|cardAuth result: " + cardAuthResult);

            int trpResult = SDKInstance.mEmvCore.procContactTrans(listener);
            Logger.log("TransProcess", "contactTrans|procContactTrans result: " + trpResult);
            if (trpResult != 0) {
                return 67174404;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (CommonException e) {
            e.printStackTrace();
            return e.code;
        }
        return 0;
    }

    /**
     * Returns tag 5A as a hex string. If 5A is empty, the PAN is taken from track 2: kernel path 5
     * reads magstripe track data, other paths read tag 57. The PAN is then written back to 5A.
     * Throws CommonException when the path-5 track read fails.
     */
    private static String getPanFromEMVCard(EmvCore mEmvCore) throws CommonException {

        String pan = null;
        byte[] outData = new byte[100];
        int[] outLen = new int[1];
        int result;
        try {
            mEmvCore.getTLV(0x005A, outData, outLen);
            pan = ByteUtil.bytes2HexString(Arrays.copyOf(outData, outLen[0]));
            // 5A 为空时从磁道数据中取卡号并写回 5A
            if (TextUtils.isEmpty(pan)) {
                final int kernalPath = SDKInstance.mEmvCore.getPath();
                Logger.log("TransProcess", "kernalPath is getPan " + kernalPath);
                Logger.log("TransProcess", "getPanFromEMVCard kernalPath:" + kernalPath);
                if (kernalPath == 5) {
                    result = SDKInstance.mEmvCore.getMagTrackData_MC(2, outData, outLen);
                    Logger.log("TransProcess", "getMagTrackData_MC|result:" + result);
                    if (result != 0) {
                        throw new CommonException(67305473);
                    }
                    Logger.log("TransProcess", "GetDataRecord:\u00a0track\u00a02\u00a0:" + (outLen[0]));
                    String track2 = ByteUtil.fromBytes(Arrays.copyOf(outData, outLen[0]));
                    Logger.log("TransProcess", "getPanFromEMVCard track info len:" + track2.length());

                    // The PAN is everything before the first 'D' separator. For example,
                    // "1234567890123456D2512..." gives "1234567890123456".
                    pan = track2.split("D")[0];
                    Logger.log("TransProcess", "getPanFromEMVCard pan:" + maskPan(pan));
                } else {
                    outData = new byte[100];
                    outLen = new int[1];
                    try {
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
                    // An odd digit count is padded with 'F' so the hex converts to whole bytes.
                    // For example, 15 digits plus F make 16 nibbles, which is 8 bytes.
                    if (pan.length() % 2 != 0) {
                        pan += "F";
                    }
                    Logger.log("TransProcess", "pan: " + maskPan(pan));
                    int setResult = SDKInstance.mEmvCore.setTLV(0x005A, HEX.hexToBytes(pan));
                    Logger.log("TransProcess", "setTLV result: " + setResult);

                }
            }

            // Removes the padding before returning. replace drops every 'F' in the string, not
            // just the last one.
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
     * Builds card data from track 2 and tag 5F34. Path 5 uses magstripe track data and throws
     * CommonException if that read fails; other paths use tag 57. If tag 57 cannot be read, pan,
     * track2 and expiration stay null.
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

            if (kernalPath == 5) {
                result = SDKInstance.mEmvCore.getMagTrackData_MC(2, outData, outLen);
                Logger.log("TransProcess", "getMagTrackData_MC|result:" + result);
                if (result != 0) {
                    throw new CommonException(67305473);
                }
                track2 = ByteUtil.fromBytes(Arrays.copyOf(outData, outLen[0]));
                Logger.log("TransProcess", "getCardInfo track info len:" + track2.length());

                pan = track2.split("D")[0];

                // '=' is mapped to 'D' so both separator forms are found. The four characters
                // after the separator are the YYMM expiry. For example, "...D2512..." gives
                // "2512".
                int index = track2.toUpperCase().replace('=', 'D').indexOf('D');
                expiration = track2.substring(index + 1, index + 5);
                Logger.log("TransProcess", "getCardInfo pan:" + maskPan(pan));
            } else {
                //取卡号
                outData = new byte[100];
                outLen = new int[1];
                try {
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
            // The card sequence number is read on every path. An empty tag gives an empty string.
            mEmvCore.getTLV(0x5F34, data, vlen);
            String card_sn = ByteUtil.bytes2HexString(Arrays.copyOf(data, vlen[0]));
            Logger.log("TransProcess", "getCardInfo card_sn:" + card_sn);
            Logger.log("TransProcess", "getCardInfo card_sn len:" + vlen[0]);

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
     * Keeps the first 6 and last 4 digits. For example, a 16-digit PAN becomes 6 digits, "****",
     * then 4 digits. Null or fewer than 10 characters gives "****" alone.
     */
    private static String maskPan(String pan) {
        if (pan == null || pan.length() < 10) {
            return "****";
        }
        return pan.substring(0, 6) + "****" + pan.substring(pan.length() - 4);
    }

    public static byte[] getCoordinateFromButton(Activity activity, PinPadConfig button) {
        // The buffer is a fixed 113 bytes. Byte 0 is the mode value 105 ('i'), and
        // generatePINPrepareData fills the rest from the button layout.
        byte[] output = new byte[113];
        byte pinpadmode = 105;//i 工作模式
        output[0] = pinpadmode;
        SDKInstance.mCore.generatePINPrepareData(output, button.btn1, button.btn2, button.btn3, button.btn4, button.btn5, button.btn6, button.btn7, button.btn8, button.btn9,button.btn0, button.btncancel, button.btnconfirm, button.btnclean,activity);
        Logger.log("TransProcess|getCoordinateFromButton|returnData = " + ByteUtil.bytes2HexString(output));
        return output;
    }


}
