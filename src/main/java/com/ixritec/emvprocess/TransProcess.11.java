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
import sdk4.jalrarix.libemvbinder.OnlineResults;

import jalrarix.sdk4.emv.ICallbackListener;
import jalrarix.sdk4.libbasebinder.HEX;

/**
 * Runs a contact EMV transaction on SDKInstance.mEmvCore and routes the core's callbacks to a
 * ProcessInterface.
 */
public class TransProcess {
    private int[] results;
    private int transStatus = -1;
    private String tag5F2A_str = "";

    /**
     * Returns 0 once the online results are accepted. Returns 67174655 on interruption or
     * exception, and 67174405 when online completion fails. Any other core result is mapped
     * through ReturnCodeUtil.
     */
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
                            // The chosen candidate index goes back as a single byte.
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
                                // The title is bytes 4 to 13, decoded with the platform default
                                // charset. Arrays.copyOfRange pads with zero bytes if inData is
                                // shorter than 14.
                                byte[] tpinPadTitle = Arrays.copyOfRange(inData, 4, 14);//Title
                                String title = new String(tpinPadTitle);
                                processInterface.refreshPINPADLayout(tpinPadPinType, tpinPadMaxPinLength, tpinPadMinPinLength, title);
                                byte[] coordinateFromButton = getCoordinateFromButton(activity, pinPadConfig);
                                // outData must hold every coordinate byte, or System.arraycopy
                                // throws.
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

                                // Only quit type 0 carries an online flag at inData[2]. A nonzero
                                // flag means length-prefixed data follows: a length of 8 at
                                // inData[3] copies inData[4] to inData[11].
                                if (type == 0) {
                                    onlineFlag = inData[2];
                                    if (onlineFlag != 0x00) {
                                        len = inData[3];
                                        mdata = Arrays.copyOfRange(inData, 4, 4 + len);
                                    }
                                }
                                // The pad is dismissed before the result is reported, so the
                                // result handler runs with the pad already closed.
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
                            // The PIN setting from ConfigTransTPK wins over the one in transInfo.
                            // With only the transInfo setting, the reply is 0x00 at once. With an
                            // interface setting, PIN entry starts through Acquirer and outData is
                            // not written here. With neither, outData is not written.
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
                                                    // Same rule as the outer quit handler: the data
                                                    // length is the byte at inData[3], and the data
                                                    // starts at offset 4.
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

                            // The amount string bytes are sent without a terminator. Their count
                            // is given in outLen[0].
                            System.arraycopy(ibytes, 0, outData, 0, ibytes.length);
                            outLen[0] = ibytes.length;
                            Logger.log("TransProcess", "completeContactTransAsyncOnline|CALLBACK_AMOUNT outData " + (ByteUtil.bytes2HexString(outData)));

                            break;
                        }

                        // CALLBACK_ONLINE
                        case 2821: {
                            Logger.log("TransProcess", "completeContactTransAsyncOnline|CALLBACK_ONLINE:");
                            OnlineResult onlineResult = processInterface.processOnline();

                            // For Quick Chip, the response code is forced to "00" and the status
                            // to 0 before packing, so the core gets these values whatever the host
                            // answered.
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
                            // The offline verify result reuses pinPadResult, with inData[0] as the
                            // type, -1 as the online flag, and no data.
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

            // The interruption check gets the PAN and tag5F2A_str joined by a comma. Any nonzero
            // answer aborts the card command and ends with 67174655.
            int re1 = processInterface.interruptibleEMV(pan + "," + tag5F2A_str);
            if (re1 != 0) {
                SDKInstance.mBankCard.breakOffCommand();
                return 67174655;
            }

            /** Set Transaction TPK**/
            PINSetting pinSetting = processInterface.ConfigTransTPK();
            // The precedence is the same as in CALLBACK_PINN: the interface setting first, then
            // transInfo. If both are null, no TPK is configured.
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

            // Result 117 from the non-blocking run takes the online branch here. It is served by
            // processOnline the same way as the CALLBACK_ONLINE path.
            if ((result == 117) || (result == 117)) {
                /**Online processing**/
                OnlineResult onlineResult = processInterface.processOnline();

                // The same Quick Chip override as in the callback, applied before the result is
                // packed for the core.
                if(onlineResult != null && onlineResult.isQuickChip()){
                    onlineResult.setDE39("00");
                    onlineResult.setTransStatus(0);
                }
                final byte[] ibytes = onlineResult.getBytes();
                Logger.log("Process.CALLBACK_ONLINE|processOnline : " + ByteUtil.bytes2HexString(ibytes));

                /**EMV Transport Transaction Processing Callback Command Binding Callback**/
                OnlineResults onlineResults = new OnlineResults();

                if (onlineResult != null) {
                    // The status is packed into one byte and then hex-encoded. A status of 0 is
                    // sent as "00".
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
                    // Any nonzero result from sending the online results maps to 67174405, the
                    // same code used when the online result is null.
                    if (result != 0) {
                        return 67174405;
                    }
                    return 0;
                }
                else {
                    return 67174405;
                }
            } else {
                // Every result other than the online one is translated by
                // ReturnCodeUtil.contactReturn.
                int ret = ReturnCodeUtil.contactReturn(result);
                return ret;
            }
        } catch (Exception e) {
            // Exceptions are printed and fall through to 67174655, the same code returned after an
            // interruption.
            e.printStackTrace();
        }
        return 67174655;
    }
}
