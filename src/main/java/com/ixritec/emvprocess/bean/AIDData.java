/*
 * Converts an application (AID) parameter set, held as strings in a base part and an optional
 * contactless part, into the SDK's EmvAppList object. Callers first store the base part with
 * setBaseAIDData and may then attach contactless data with setClAIDData. That data is accepted
 * only when a base part exists and the contactless object verifies against the base AID. toSDKAID
 * copies each non-empty base field onto a new EmvAppList, picks one contactless branch by the
 * runtime class of the attached data, and returns the list or null. Conversion also rewrites a few
 * stored strings in place, so converting changes the bean.
 */
package com.ixritec.emvprocess.bean;

import android.os.RemoteException;

import com.ixritec.emvprocess.Logger;
import com.ixritec.emvprocess.SDKInstance;
import com.ixritec.emvprocess.utils.ByteUtil;
import com.ixritec.emvprocess.utils.FormatHelper;
import com.ixritec.emvprocess.utils.FormatUtils;

import sdk4.jalrarix.libemvbinder.EmvAppList;

import jalrarix.sdk4.libbasebinder.HEX;

/**
 * Holds the two parameter parts by reference, so later changes the caller makes to either object
 * show up in the next toSDKAID call.
 */
public class AIDData {
    /**
     * Log tag for every Logger call in toSDKAID.
     */
    static final String TAG = "AIDData";
    private BaseAIDData baseAIDData = null;//AID基参数
    private CLAIDData clAIDData = null;//AID非接参数

    public BaseAIDData getBaseAIDData() {
        return baseAIDData;
    }

    /**
     * Replacing the base part does not re-check a contactless part that was already accepted
     * against the previous AID.
     */
    public void setBaseAIDData(BaseAIDData baseAIDData) {
        this.baseAIDData = baseAIDData;
    }

    /**
     * Null until setClAIDData accepts a part.
     */
    public CLAIDData getClAIDData() {
        return clAIDData;
    }

    /**
     * Returns 0 when the contactless part is stored and -1 otherwise; on -1 any part attached
     * earlier stays in place. The base part must be set first because validity is judged against
     * its AID (tag 9F06), so calling this before setBaseAIDData always yields -1. Once a base part
     * exists, the argument must be non-null because VerifyValidity is called on it.
     */
    public int setClAIDData(CLAIDData clAIDData) {
        if (this.baseAIDData == null) {
            return -1;
        } else {
            if (clAIDData.VerifyValidity(this.baseAIDData.getAID_9F06())) {
                this.clAIDData = clAIDData;
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Treats null and zero length as empty; a string of spaces counts as present and is passed on,
     * or parsed where the field is numeric.
     */
    public boolean stringIsEmpty(String str) {
        if (str == null || str.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requires setBaseAIDData to have been called, since baseAIDData is dereferenced without a
     * null check. Numeric fields are parsed as decimal with Integer.parseInt or Long.parseLong,
     * and only RemoteException is caught, so a non-numeric value throws NumberFormatException out
     * to the caller.
     */
    public EmvAppList toSDKAID() {
        // The list is built before the AID check, so an empty AID still constructs one before null
        // is returned.
        EmvAppList aid = new EmvAppList(SDKInstance.mContext);
        try {
            // An empty AID ends conversion with null before any field is set, which means the AID
            // check just below always passes.
            if (stringIsEmpty(baseAIDData.getAID_9F06())) {
                return null;
            }
            if (!stringIsEmpty(baseAIDData.getAppName())) {
                aid.setAppName(baseAIDData.getAppName());
            }
            if (!stringIsEmpty(baseAIDData.getAID_9F06())) {
                aid.setAID(baseAIDData.getAID_9F06());
            }
            if (!stringIsEmpty(baseAIDData.getIsFullMatch())) {
                aid.setSelFlag(baseAIDData.getIsFullMatch());
            }
            if (!stringIsEmpty(baseAIDData.getVersion_9F09())) {
                aid.setVersion(baseAIDData.getVersion_9F09());
            }

            if (!stringIsEmpty(baseAIDData.getEnableFloorLimitCheck())) {
                // Parsing for the log already throws on a non-numeric flag, before the setter is
                // reached.
                Logger.log(TAG, "" + Integer.parseInt(baseAIDData.getEnableFloorLimitCheck()));
            }
            if (!stringIsEmpty(baseAIDData.getEnableFloorLimitCheck())) {
                aid.setFloorLimitCheck(Integer.parseInt(baseAIDData.getEnableFloorLimitCheck()));
            }
            if (!stringIsEmpty(baseAIDData.getFloorLimit_9F1B())) {
                Logger.log(TAG, "getFloorLimit_9F1B:" + Long.parseLong(baseAIDData.getFloorLimit_9F1B()));
                Logger.log(TAG, "getFloorLimit_9F1B:" + baseAIDData.getFloorLimit_9F1B());
                // Zero-pads the decimal limit to 12 digits and stores the padded string back into
                // baseAIDData, e.g. "5000" becomes "000000005000". The next block parses it again,
                // so the value sent is still 5000. A negative value such as "-5" formats as
                // "-00000000005" and also parses back unchanged.
                String azNewAmount = String.format("%012d", Long.parseLong(baseAIDData.getFloorLimit_9F1B()));
                Logger.log(TAG, "getFloorLimit_9F1B:" + azNewAmount);
                baseAIDData.setFloorLimit_9F1B(azNewAmount);
                Logger.log(TAG, "getFloorLimit_9F1B:" + baseAIDData.getFloorLimit_9F1B());
            }
            // Runs after the padding step, so it reads the rewritten 12-digit string.
            if (!stringIsEmpty(baseAIDData.getFloorLimit_9F1B())) {
                aid.setFloorLimit(Long.parseLong(baseAIDData.getFloorLimit_9F1B()));
            }
            //随机选择
            if (!stringIsEmpty(baseAIDData.getEnableRandomTransSel())) {
                aid.setRandTransSel(Integer.parseInt(baseAIDData.getEnableRandomTransSel()));
            }
            // The threshold is parsed as a long and the two percentages below as ints, all from
            // decimal strings.
            if (!stringIsEmpty(baseAIDData.getThreshold())) {
                aid.setThreshold(Long.parseLong(baseAIDData.getThreshold()));
            }
            if (!stringIsEmpty(baseAIDData.getTargetPercent())) {
                aid.setTargetPer(Integer.parseInt(baseAIDData.getTargetPercent()));
            }
            if (!stringIsEmpty(baseAIDData.getMaxTargetPercent())) {
                aid.setMaxTargetPer(Integer.parseInt(baseAIDData.getMaxTargetPercent()));
            }
            //频率检查
            if (!stringIsEmpty(baseAIDData.getEnableVelocityCheck())) {
                aid.setVelocityCheck(Integer.parseInt(baseAIDData.getEnableVelocityCheck()));
            }
            // Terminal action codes, default DOLs and risk management data are passed as strings
            // without parsing.
            if (!stringIsEmpty(baseAIDData.getTACDenial())) {
                aid.setTACDenial(baseAIDData.getTACDenial());
            }
            if (!stringIsEmpty(baseAIDData.getTACOnline())) {
                aid.setTACOnline(baseAIDData.getTACOnline());
            }
            if (!stringIsEmpty(baseAIDData.getTACDefault())) {
                aid.setTACDefault(baseAIDData.getTACDefault());
            }
            if (!stringIsEmpty(baseAIDData.getDefaultDDOL())) {
                aid.setDDOL(baseAIDData.getDefaultDDOL());
            }
            if (!stringIsEmpty(baseAIDData.getDefaultTDOL())) {
                aid.setTDOL(baseAIDData.getDefaultTDOL());
            }
            if (!stringIsEmpty(baseAIDData.getRiskManagementData_9F1D())) {
                aid.setRiskManData(baseAIDData.getRiskManagementData_9F1D());
            }

            if (!stringIsEmpty(baseAIDData.getAcquierId_9F01())) {
                aid.setAcquierId(baseAIDData.getAcquierId_9F01());
            }
            if (!stringIsEmpty(baseAIDData.getEnableTerminalInfo())) {
                // The terminal-info flag goes through FormatUtils.parseInts instead of
                // Integer.parseInt, so that helper decides which input it accepts.
                aid.setTermInfoEnableFlag(FormatUtils.parseInts(baseAIDData.getEnableTerminalInfo()));
            }
            if (!stringIsEmpty(baseAIDData.getMerchantId_9F16())) {
                aid.setMerchId(baseAIDData.getMerchantId_9F16());
            }
            if (!stringIsEmpty(baseAIDData.getTerminalId_9F1C())) {
                aid.setTermId(baseAIDData.getTerminalId_9F1C());
            }
            if (!stringIsEmpty(baseAIDData.getMerchantName())) {
                aid.setMerchName(baseAIDData.getMerchantName());
            }
            if (!stringIsEmpty(baseAIDData.getMCC_9F15())) {
                aid.setMerchCateCode(baseAIDData.getMCC_9F15());
            }

            if (!stringIsEmpty(baseAIDData.getTransCurrencyCode_5F2A())) {
                aid.setTransCurrCode(baseAIDData.getTransCurrencyCode_5F2A());
            }
            if (!stringIsEmpty(baseAIDData.getTransCurrencyExp())) {
                aid.setTransCurrExp(baseAIDData.getTransCurrencyExp());
            }
            if (!stringIsEmpty(baseAIDData.getReferCurrencyCode_9F3C())) {
                aid.setReferCurrCode(baseAIDData.getReferCurrencyCode_9F3C());
            }
            if (!stringIsEmpty(baseAIDData.getReferCurrencyExp_9F3D())) {
                aid.setReferCurrExp(baseAIDData.getReferCurrencyExp_9F3D());
            }
            if (!stringIsEmpty(baseAIDData.getTerminalType_9F35())) {
                // Terminal type and capabilities go through FormatUtils.parseHexInts instead of
                // being passed as strings.
                aid.setTerminalType(FormatUtils.parseHexInts(baseAIDData.getTerminalType_9F35()));
            }
            if (!stringIsEmpty(baseAIDData.getTerminalCap_9F33())) {
                aid.setTermCapab(FormatUtils.parseHexInts(baseAIDData.getTerminalCap_9F33()));
            }
            // From here values are set without the emptiness check. The four flags are fixed to
            // "1", and extended capabilities (9F40) and country code (9F1A) are passed as stored,
            // even when null or empty.
            aid.setGetDataPIN("1");
            aid.setExTermCapab(baseAIDData.getExTerminalCap_9F40());
            aid.setCountryCode(baseAIDData.getCountryCode_9F1A());
            Logger.log(TAG, "setSupportDefaultDDOL  1");
            aid.setSupportDefaultDDOL("1");
            aid.setSupportDefaultTDOL("1");
            aid.setUcDataCaptureFlag("1");
            // Logs the list after the base fields and before any contactless field is added.
            Logger.log(TAG, "baseAIDData:[" + aid.print() + "]");
            // Without a contactless part the list carries only base fields. The branches are tried
            // in the order PayPass, PayWave, qPBOC, and a contactless object of any other class
            // adds nothing.
            if (clAIDData != null) {
                if (clAIDData instanceof CLPayPassAIDData) {
                    CLPayPassAIDData passAIDData = (CLPayPassAIDData) clAIDData;
                        if (!stringIsEmpty(passAIDData.getMSDAppVersion_9F6D())) {
                            // The MSD application version is converted with
                            // FormatHelper.string2BCD. The byte-array fields below are decoded
                            // from hex by ByteUtil.hexString2Bytes.
                            aid.setMagAvn(FormatHelper.string2BCD(passAIDData.getMSDAppVersion_9F6D()));
                        }
                        if (!stringIsEmpty(passAIDData.getMSDCVMCap_DF811E())) {
                            aid.setUcMagStrCVMCapWithCVM(ByteUtil.hexString2Bytes(passAIDData.getMSDCVMCap_DF811E()));
                        }
                        if (!stringIsEmpty(passAIDData.getMSDCVMCapNoCVM_DF812C())) {
                            aid.setUcMagStrCVMCapNoCVM(ByteUtil.hexString2Bytes(passAIDData.getMSDCVMCapNoCVM_DF812C()));
                        }
                        if (!stringIsEmpty(passAIDData.getKernelConfig_DF811B())) {
                            aid.setUcKernelConfig(ByteUtil.hexString2Bytes(passAIDData.getKernelConfig_DF811B()));
                        }
                        if (!stringIsEmpty(passAIDData.getUDOL_DF811A())) {
                            byte[] udol = ByteUtil.hexString2Bytes(passAIDData.getUDOL_DF811A());
                            int udolLen = udol.length;
                            aid.setUDOL(udol);
                            // Builds a two-byte big-endian length from the decoded UDOL byte
                            // count. For example, a 6-character hex string decodes to 3 bytes and
                            // gives {0x00, 0x03}. A length above 65535 keeps only its low 16 bits.
                            byte[] udolLenByteArray = new byte[]{(byte) ((udolLen >> 8) & (0xff)), (byte) (udolLen & 0xff)};
                            aid.setUDOLLen(udolLenByteArray);
                        }
                        if (!stringIsEmpty(passAIDData.getCLTransLimitCDCVM_DF8125())) {
                            // The on-device and no-on-device limits are decimal strings parsed to
                            // long; unlike the base floor limit they are not padded first.
                            aid.setRdClssTxnLmtONdevice(Long.parseLong(passAIDData.getCLTransLimitCDCVM_DF8125()));
                        }
                        if (!stringIsEmpty(passAIDData.getCLTransLimitNoCDCVM_DF8124())) {
                            aid.setRdClssTxnLmtNoONdevice(Long.parseLong(passAIDData.getCLTransLimitNoCDCVM_DF8124()));
                        }
                        if (!stringIsEmpty(passAIDData.getChipCVMCap_DF8118())) {
                            aid.setUcCVMCap(ByteUtil.hexString2Bytes(passAIDData.getChipCVMCap_DF8118()));
                        }
                        if (!stringIsEmpty(passAIDData.getChipCVMCapNoCVM_DF8119())) {
                            aid.setUcCVMCapNoCVM(ByteUtil.hexString2Bytes(passAIDData.getChipCVMCapNoCVM_DF8119()));
                        }
                        if (!stringIsEmpty(passAIDData.getCardDataInputCap_DF8117())) {
                            aid.setUcCardDataInputCap(ByteUtil.hexString2Bytes(passAIDData.getCardDataInputCap_DF8117()));
                        }
                        if (!stringIsEmpty(passAIDData.getSecurityCap_DF811F())) {
                            aid.setSecurityCap(ByteUtil.hexString2Bytes(passAIDData.getSecurityCap_DF811F()));
                        }
                        //扩展参数
                        if (!stringIsEmpty(passAIDData.getTransCategoryCode_9F53())) {
                            aid.setTransCateCode(passAIDData.getTransCategoryCode_9F53());
                        }
                        if (!stringIsEmpty(passAIDData.getCLTACDenial_DF8121())) {
                            // The PayPass contactless TACs and the enable flags below are passed
                            // as strings without parsing.
                            aid.setPPassTACDenial(passAIDData.getCLTACDenial_DF8121());
                        }
                        if (!stringIsEmpty(passAIDData.getCLTACOnline_DF8122())) {
                            aid.setPPassTACOnline(passAIDData.getCLTACOnline_DF8122());
                        }
                        if (!stringIsEmpty(passAIDData.getClTACDefault_DF8120())) {
                            aid.setPPassTACDefault(passAIDData.getClTACDefault_DF8120());
                        }
                        if (!stringIsEmpty(passAIDData.getTransType())) {
                            aid.setTransType(passAIDData.getTransType());
                        }
                        if (!stringIsEmpty(passAIDData.getEnableFloorLimit())) {
                            aid.setPPassTermFLmtFlg(passAIDData.getEnableFloorLimit());
                        }
                        if (!stringIsEmpty(passAIDData.getEnableTransLimit())) {
                            aid.setPPassRdClssTxnLmtFlg(passAIDData.getEnableTransLimit());
                        }
                        if (!stringIsEmpty(passAIDData.getEnableCVMLimit())) {
                            aid.setPPassRdCVMLmtFlg(passAIDData.getEnableCVMLimit());
                        }
                        if (!stringIsEmpty(passAIDData.getEnableCLFloorLimit())) {
                            aid.setPPassRdClssFLmtFlg(passAIDData.getEnableCLFloorLimit());
                        }
                        if (!stringIsEmpty(passAIDData.getEnableTransLimitONdevice())) {
                            aid.setPPassRdClssTxnLmtONdeviceFlg(passAIDData.getEnableTransLimitONdevice());
                        }
                        if (!stringIsEmpty(passAIDData.getEnableTransLimitNoONdevice())) {
                            aid.setPPassRdClssTxnLmtNoONdeviceFlg(passAIDData.getEnableTransLimitNoONdevice());
                        }
                        if (!stringIsEmpty(passAIDData.getCLFloorLimit())) {
                            // The contactless floor and CVM limits are parsed from decimal with no
                            // padding step, unlike the PayWave floor limit.
                            aid.setCL_FloorLimit(Long.parseLong(passAIDData.getCLFloorLimit()));
                        }
                        if (!stringIsEmpty(passAIDData.getCLCVMLimit())) {
                            aid.setCL_CVMLimit(Long.parseLong(passAIDData.getCLCVMLimit()));
                        }
                } else if (clAIDData instanceof CLPayWaveAIDData) {
                    CLPayWaveAIDData payWaveAIDData = (CLPayWaveAIDData) clAIDData;
                        if (!stringIsEmpty(payWaveAIDData.getEnableStatusCheck())) {
                            // The status-check flag is the only PayWave flag parsed to int; the
                            // other flags are passed as strings.
                            aid.setCL_bStatusCheck(Integer.parseInt(payWaveAIDData.getEnableStatusCheck()));
                        }
                        if (!stringIsEmpty(payWaveAIDData.getEnableAmountZeroOption())) {
                            aid.setCL_bAmount0Check(payWaveAIDData.getEnableAmountZeroOption());
                        }
                        if (!stringIsEmpty(payWaveAIDData.getAmountZeroOption())) {
                            aid.setCL_bAmount0Option(payWaveAIDData.getAmountZeroOption());
                        }
                        if (!stringIsEmpty(payWaveAIDData.getEnableFloorLimit())) {
                            aid.setCL_bFloorLimitCheck(payWaveAIDData.getEnableFloorLimit());
                        }
                        if (!stringIsEmpty(payWaveAIDData.getEnableTransLimit())) {
                            aid.setCL_bTransLimitCheck(payWaveAIDData.getEnableTransLimit());
                        }
                        if (!stringIsEmpty(payWaveAIDData.getEnableCVMLimit())) {
                            aid.setCL_bCVMLimitCheck(payWaveAIDData.getEnableCVMLimit());
                        }
                        if (!stringIsEmpty(payWaveAIDData.getCLFloorLimit())) {
                            Logger.log(TAG, "getCLFloorLimit:" + Long.parseLong(payWaveAIDData.getCLFloorLimit()));
                            Logger.log(TAG, "getCLFloorLimit:" + payWaveAIDData.getCLFloorLimit());
                            // Applies the same 12-digit padding as the base floor limit and writes
                            // it back into payWaveAIDData before parsing, e.g. "1000" is stored as
                            // "000000001000" and sent as 1000.
                            String azNewAmount = String.format("%012d", Long.parseLong(payWaveAIDData.getCLFloorLimit()));
                            Logger.log(TAG, "getCLFloorLimit:" + azNewAmount);
                            payWaveAIDData.setCLFloorLimit(azNewAmount);
                            Logger.log(TAG, "getCLFloorLimit:" + payWaveAIDData.getCLFloorLimit());
                            aid.setCL_FloorLimit(Long.parseLong(payWaveAIDData.getCLFloorLimit()));
                        }
                        if (!stringIsEmpty(payWaveAIDData.getCLTransLimit())) {
                            aid.setCL_TransLimit(Long.parseLong(payWaveAIDData.getCLTransLimit()));
                        }
                        if (!stringIsEmpty(payWaveAIDData.getCLCVMLimit())) {
                            aid.setCL_CVMLimit(Long.parseLong(payWaveAIDData.getCLCVMLimit()));
                        }
                        if (!stringIsEmpty(payWaveAIDData.getTTQ_9F66())) {
                            Logger.log(TAG, "payWaveAIDData:getTTQ_9F66[" + payWaveAIDData.getTTQ_9F66() + "]");
                            // Decodes the TTQ hex, clears its second byte, re-encodes it and
                            // stores the result back into payWaveAIDData before setting it. For
                            // example, "3620C000" becomes "3600C000", in the letter case that
                            // HEX.bytesToHex produces. Repeated conversions give the same TTQ
                            // because the byte is already zero. The stored TTQ must decode to at
                            // least two bytes, or the index write throws.
                            byte[] ttqByteArray = HEX.hexToBytes(payWaveAIDData.getTTQ_9F66());
                            Logger.log(TAG, "payWaveAIDData:ttqByteArray[" + HEX.bytesToHex(ttqByteArray) + "]");
                            ttqByteArray[1] = 0x00;
                            Logger.log(TAG, "payWaveAIDData:ttqByteArray[" + HEX.bytesToHex(ttqByteArray) + "]");
                            String azTTQUpdate = HEX.bytesToHex(ttqByteArray);
                            Logger.log(TAG, "payWaveAIDData:azTTQUpdate[" + azTTQUpdate + "]");
                            payWaveAIDData.setTTQ_9F66(azTTQUpdate);
                            aid.setTermTransQuali(payWaveAIDData.getTTQ_9F66());
                        }
                        Logger.log(TAG, "payWaveAIDData:[" + aid.print() + "]");

                } else if (clAIDData instanceof CLqPBOCAIDData) {
                    // Matches the PayWave mapping except that the floor limit is not padded and
                    // the TTQ is passed through unmodified.
                    CLqPBOCAIDData qPBOCAIDData = (CLqPBOCAIDData) clAIDData;
                        if (!stringIsEmpty(qPBOCAIDData.getEnableStatusCheck())) {
                            aid.setCL_bStatusCheck(Integer.parseInt(qPBOCAIDData.getEnableStatusCheck()));
                        }
                        if (!stringIsEmpty(qPBOCAIDData.getEnableAmountZeroOption())) {
                            aid.setCL_bAmount0Check(qPBOCAIDData.getEnableAmountZeroOption());
                        }
                        if (!stringIsEmpty(qPBOCAIDData.getAmountZeroOption())) {
                            aid.setCL_bAmount0Option(qPBOCAIDData.getAmountZeroOption());
                        }
                        if (!stringIsEmpty(qPBOCAIDData.getEnableFloorLimit())) {
                            aid.setCL_bFloorLimitCheck(qPBOCAIDData.getEnableFloorLimit());
                        }
                        if (!stringIsEmpty(qPBOCAIDData.getEnableTransLimit())) {
                            aid.setCL_bTransLimitCheck(qPBOCAIDData.getEnableTransLimit());
                        }
                        if (!stringIsEmpty(qPBOCAIDData.getEnableCVMLimit())) {
                            aid.setCL_bCVMLimitCheck(qPBOCAIDData.getEnableCVMLimit());
                        }
                        if (!stringIsEmpty(qPBOCAIDData.getCLFloorLimit())) {
                            aid.setCL_FloorLimit(Long.parseLong(qPBOCAIDData.getCLFloorLimit()));
                        }
                        if (!stringIsEmpty(qPBOCAIDData.getCLTransLimit())) {
                            aid.setCL_TransLimit(Long.parseLong(qPBOCAIDData.getCLTransLimit()));
                        }
                        if (!stringIsEmpty(qPBOCAIDData.getCLCVMLimit())) {
                            aid.setCL_CVMLimit(Long.parseLong(qPBOCAIDData.getCLCVMLimit()));
                        }
                        if (!stringIsEmpty(qPBOCAIDData.getTTQ_9F66())) {
                            aid.setTermTransQuali(qPBOCAIDData.getTTQ_9F66());
                        }
                        Logger.log(TAG, "qPBOCAIDData:[" + aid.print() + "]");

                }
            }


        } catch (RemoteException e) {
            // A RemoteException from any call in the block discards the partly filled list and
            // returns null, like the empty-AID case. Rewrites already made to the stored strings
            // are kept.
            e.printStackTrace();
            return null;
        }

        // Non-null only when the AID was present and no RemoteException was raised.
        return aid;
    }


}
