/*
 * Converts the app's configuration beans (AIDs, CA public keys, revocation entries, exception
 * PANs, DRL sets and terminal parameters) into the SDK's kernel objects and loads them into the
 * EMV core reached through the shared static SDKInstance.mEmvCore, which has to be set before
 * these methods run. Each int-returning method reports 0 on success and a fixed non-zero code when
 * the core rejects the data or a RemoteException occurs, while number parsing done outside a try
 * can still throw to the caller. addAID loads the common AID record first and then routes the
 * contactless part, by the runtime type of the contactless bean, to a scheme-specific adder.
 * addCAPK works the other way round: it uses the VerifyValidity helpers on the RID to load
 * matching scheme kernels first and the generic key last.
 */
package com.ixritec.emvprocess;

import android.os.RemoteException;
import android.text.TextUtils;

import com.ixritec.emvprocess.bean.AIDData;
import com.ixritec.emvprocess.bean.BaseAIDData;
import com.ixritec.emvprocess.bean.CAPKData;
import com.ixritec.emvprocess.bean.CAPKRevoke;
import com.ixritec.emvprocess.bean.CLAIDData;
import com.ixritec.emvprocess.bean.CLAMEXAIDData;
import com.ixritec.emvprocess.bean.CLDiscoverAIDData;
import com.ixritec.emvprocess.bean.CLJcbAIDData;
import com.ixritec.emvprocess.bean.CLMirAIDData;
import com.ixritec.emvprocess.bean.CLPayPassAIDData;
import com.ixritec.emvprocess.bean.CLPayWaveAIDData;
import com.ixritec.emvprocess.bean.CLPureAIDData;
import com.ixritec.emvprocess.bean.CLRupayAIDData;
import com.ixritec.emvprocess.bean.CLqPBOCAIDData;
import com.ixritec.emvprocess.bean.DRLAmexData;
import com.ixritec.emvprocess.bean.DRLData;
import com.ixritec.emvprocess.bean.ExceptionPan;
import com.ixritec.emvprocess.bean.PaypassTerminalConfig;
import com.ixritec.emvprocess.bean.PureTermParamData;
import com.ixritec.emvprocess.bean.TermParamData;
import com.ixritec.emvprocess.bean.TermParamDisCover;
import com.ixritec.emvprocess.utils.ByteUtil;
import com.ixritec.emvprocess.utils.StringUtil;

import sdk4.jalrarix.libemvbinder.CAPK;
import sdk4.jalrarix.libemvbinder.DPASCAPKRevoke;
import sdk4.jalrarix.libemvbinder.DPASCapk;
import sdk4.jalrarix.libemvbinder.DRL;
import sdk4.jalrarix.libemvbinder.EmvAppList;
import sdk4.jalrarix.libemvbinder.PayPassTermConfig;
import sdk4.jalrarix.libemvbinder.PureCapk;

import jalrarix.sdk4.emv.adp.AmexAID;
import jalrarix.sdk4.emv.adp.AmexCAPK;
import jalrarix.sdk4.emv.adp.AmexCAPKRevoke;
import jalrarix.sdk4.emv.adp.AmexDRL;
import jalrarix.sdk4.emv.adp.AmexExceptPAN;
import jalrarix.sdk4.emv.adp.AmexTermParam;
import jalrarix.sdk4.emv.adp.DPASAID;
import jalrarix.sdk4.emv.adp.DPASTermParam;
import jalrarix.sdk4.emv.adp.PureAID;
import jalrarix.sdk4.emv.adp.PureTermParam;
import jalrarix.sdk4.emv.jspeedy.JSpeedyAID;
import jalrarix.sdk4.emv.jspeedy.JSpeedyCAPK;
import jalrarix.sdk4.emv.jspeedy.JSpeedyException;
import jalrarix.sdk4.emv.jspeedy.JSpeedyRevoke;
import jalrarix.sdk4.emv.mir.MirAID;
import jalrarix.sdk4.emv.mir.MirCAPK;
import jalrarix.sdk4.emv.mir.MirCAPKRevoke;
import jalrarix.sdk4.emv.rupay.RuPayAID;
import jalrarix.sdk4.emv.rupay.RuPayCAPK;
import jalrarix.sdk4.emv.rupay.RuPayException;
import jalrarix.sdk4.emv.rupay.RuPayRevoke;

/**
 * Holds only static methods and a log tag, so all loaded configuration lives behind
 * SDKInstance.mEmvCore rather than in this class.
 */
public class KernelInit {
    /**
     * Tag passed to every Logger.log call in this class.
     */
    final static String TAG = "KernelInit";

    /**
     * Add AID data to the contact kernel and to the matching contactless kernel
     * @param data
     */
    public static int addAID(AIDData data){
        // Loads one AID in up to two steps and stops at the first failure, returning its code.
        // Step one sends the common record through addAID_SP unless the base record's
        // disable-contact flag is "1". Step two looks at the contactless bean: each instanceof
        // test is separate and the matching scheme adder runs; with no contactless bean the common
        // record goes through addAID_SP instead. For example, an AMEX bean with contact enabled
        // calls addAID_SP then addAIDAmex, and a rejected Amex add returns 50397186.
        Logger.log(TAG,"KernelInit|addAID start-- ");
        // A null argument and a missing base record return the same code that addAID_SP uses for a
        // rejected AID.
        if(data == null){
            return 50397185;
        }
        // Any exception from the steps below ends here as 50397439, including a RemoteException
        // from addAID_SP and a NumberFormatException thrown by a scheme adder while parsing a
        // limit before its own try block.
        try {
            if(data.getBaseAIDData() == null){
                return 50397185;
            }
            Logger.log(TAG,"BaseAIDData:"+data.getBaseAIDData().toString());
            // The flag test is case-insensitive and only the exact text "1" skips the contact
            // record, so null, empty or "0" keeps it.
            if(data.getBaseAIDData() != null && !"1".equalsIgnoreCase(data.getBaseAIDData().getDisableContact())){
                int result = addAID_SP(data);
                // A contact failure returns before any contactless kernel is touched, so no scheme
                // record is loaded for this AID.
                if(result != 0){
                    return result;
                }
            }
            if(data.getClAIDData() != null){
                boolean isAMEX = data.getClAIDData() instanceof CLAMEXAIDData;
                Logger.log(TAG,"CLAMEXAIDData is  isAMEX = "+ isAMEX);
                // Whether addAIDAmex returns 50397186 for a rejection or 50397187 for an exception
                // inside its try, the value reported here is 50397186.
                if(isAMEX){
                    int result = addAIDAmex(data);
                    Logger.log(TAG,"addAID_AMEX is  result = "+ result);
                    if(result != 0){
                        return 50397186;
                    }
                }
                boolean isPURE = data.getClAIDData() instanceof CLPureAIDData;
                Logger.log(TAG,"CLPureAIDData is  isPURE = "+ isPURE);
                // addAID_Pure returns 50397188 or 50397189; both become 50397188 here.
                if(isPURE){
                    int result = addAID_Pure(data);
                    Logger.log(TAG,"addAID_Pure is  result = "+ result);
                    if(result != 0){
                        return 50397188;
                    }
                }
                boolean isMIR = data.getClAIDData() instanceof CLMirAIDData;
                Logger.log(TAG,"CLMirAIDData is  isMIR = "+ isMIR);
                // Both Mir failure codes, 50397190 and 50397191, are reported as 50397190.
                if(isMIR){
                    int result = addAIDMir(data);
                    Logger.log(TAG,"addAIDMir is  result = "+ result);
                    if(result != 0){
                        return 50397190;
                    }
                }
                boolean isDISCOVER = data.getClAIDData() instanceof CLDiscoverAIDData;
                Logger.log(TAG,"CLDiscoverAIDData is  isDiscover = "+ isDISCOVER);
                // A Discover failure is reported with 50397186, the same value used for an Amex
                // failure above.
                if(isDISCOVER){
                    int result = addAID_Discover(data);
                    Logger.log(TAG,"addAID_Discover is  result = "+ result);
                    if(result != 0){
                        return 50397186;
                    }
                }
                boolean isJCB = data.getClAIDData() instanceof CLJcbAIDData;
                Logger.log(TAG,"CLJcbAIDData is  isJCB = "+ isJCB);
                // addAIDJCB returns 50397192 or 50397193; both become 50397192 here.
                if(isJCB){
                    int result = addAIDJCB(data);
                    Logger.log(TAG,"addAIDJCB is  result = "+ result);
                    if(result != 0){
                        return 50397192;
                    }
                }
                boolean isRUPAY = data.getClAIDData() instanceof CLRupayAIDData;
                Logger.log(TAG,"CLRupayAIDData is  isRuPay = "+ isRUPAY);
                // addAIDRupay returns 50397192 or 50397193, and either is reported here as
                // 50397200.
                if(isRUPAY){
                    int result = addAIDRupay(data);
                    Logger.log(TAG,"addAIDRupay is  result = "+ result);
                    if(result != 0){
                        return 50397200;
                    }
                }
                boolean payPass = data.getClAIDData() instanceof CLPayPassAIDData;
                Logger.log(TAG,"CLPayPassAIDData is  isPayPass = "+ payPass);
                // PayPass has no scheme adder in this class: the same EmvAppList is serialized
                // twice, once in the common layout via toByteArray and once in the kernel-specific
                // layout via toMCByteArray, and both buffers go to addAID_MC with their lengths.
                // The common record from step one is still added separately unless contact is
                // disabled.
                if(payPass){
                    Logger.log(TAG,"CLPayPassAIDData:"+((CLPayPassAIDData) data.getClAIDData()).toString());
                    EmvAppList sdkAID = data.toSDKAID();
                    byte[] commonData = sdkAID.toByteArray();
                    byte[] paypassData = sdkAID.toMCByteArray();
                    Logger.log(TAG,"commonData = "+ ByteUtil.bytes2HexString(commonData));
                    Logger.log(TAG,"commonData.length = "+ commonData.length);
                    Logger.log(TAG,"paypassData = "+ ByteUtil.bytes2HexString(paypassData));
                    Logger.log(TAG,"paypassData.length = "+ paypassData.length);
                    int result = SDKInstance.mEmvCore.addAID_MC(commonData, commonData.length,paypassData, paypassData.length);
                    Logger.log(TAG,"addAID_MC is  result = "+ result);
                    if(result != 0){
                        return 50397188;
                    }
                }
                boolean payWave = data.getClAIDData() instanceof CLPayWaveAIDData;
                Logger.log(TAG,"CLPayWaveAIDData is  isPayWave = "+ payWave);
                // PayWave and qPBOC beans have no separate kernel record; they send the same
                // common AID through addAID_SP, which with contact enabled is the second addAID
                // call for this AID.
                if(payWave){
                    Logger.log(TAG,"CLPayWaveAIDData:"+((CLPayWaveAIDData) data.getClAIDData()).toString());
                    int result = addAID_SP(data);
                    if(result != 0){
                        return result;
                    }
                }
                boolean qPBOC = data.getClAIDData() instanceof CLqPBOCAIDData;
                Logger.log(TAG,"CLqPBOCAIDData is  isQPBOC = "+ qPBOC);
                // Same handling as PayWave: the qPBOC path only repeats the common addAID_SP call.
                if(qPBOC){
                    Logger.log(TAG,"CLqPBOCAIDData:"+((CLqPBOCAIDData) data.getClAIDData()).toString());
                    int result = addAID_SP(data);
                    if(result != 0){
                        return result;
                    }
                }
            }else{
                // Without a contactless bean the common record is sent here regardless of the
                // disable-contact flag; with contact enabled that makes two addAID calls for the
                // same AID.
                Logger.log(TAG,"other kernel--");
                int result = addAID_SP(data);
                if(result != 0){
                    return result;
                }
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 50397439;
        }
    }

    /**
     * Serializes the AID through its SDK EmvAppList form and passes the byte array to the core's
     * generic addAID; any non-zero core result becomes 50397185. A RemoteException is not caught
     * here, so addAID's catch turns it into 50397439.
     */
    private static int addAID_SP(AIDData data) throws RemoteException {
        EmvAppList sdkAID = data.toSDKAID();
        byte[] bytes = sdkAID.toByteArray();
        int result = SDKInstance.mEmvCore.addAID(bytes);
        Logger.log(TAG,"addAID is  result = "+ result);
        if(result != 0){
            return 50397185;
        }
        return 0;
    }

    /**
     * Add CAPK data, also to the scheme kernel matching its RID
     * @param data
     */
    public static int addCAPK(CAPKData data){
        // Loads a CA public key into each scheme kernel whose RID test matches, then into the
        // generic store, stopping at the first failure. The RID must be at least ten characters
        // long, because each VerifyValidity helper takes its first ten and throws on a shorter
        // string outside any try. A key matching no scheme test goes only to the generic store; a
        // matching key is added twice, for example to the Amex kernel and then to the generic
        // list.
        if(data == null || TextUtils.isEmpty(data.getRID())){
            return 50462722;
        }
        // Each scheme branch copies the same six fields; the modulus length passed is the
        // character count of the modulus string, so a 256-character modulus string is sent as 256.
        if(VerifyValidity_Amex(data.getRID())){
            AmexCAPK capk = new AmexCAPK();
            capk.setCheckSum(data.getCheckValue());
            capk.setExponent(data.getPublicKeyExponent());
            capk.setKeyID(data.getPublicKeyIndex());
            capk.setModul(data.getPublicKeyModulus());
            capk.setModulusLen(data.getPublicKeyModulus().length());
            capk.setRid(data.getRID());
            int result = addCAPKAmex(capk);
            Logger.log(TAG,"addCAPK_AMEX is result = "+ result);
            if(result != 0){
                return 50462721;
            }
        }
        // The Discover RID test accepts two RIDs, and keys for either go to the DPAS kernel; a
        // failure shares the code 50462721 with the Amex branch.
        if(VerifyValidity_Discover(data.getRID())){
            DPASCapk capk = new DPASCapk();
            capk.setCheckSum(data.getCheckValue());
            capk.setExponent(data.getPublicKeyExponent());
            capk.setKeyID(data.getPublicKeyIndex());
            capk.setModul(data.getPublicKeyModulus());
            capk.setModulusLen(data.getPublicKeyModulus().length());
            capk.setRid(data.getRID());
            int result = addCAPKDiscover(capk);
            Logger.log(TAG,"addCAPKDiscover is result = "+ result);
            if(result != 0){
                return 50462721;
            }
        }
        if(VerifyValidity_Pure(data.getRID())){
            PureCapk capk = new PureCapk();
            capk.setCheckSum(data.getCheckValue());
            capk.setExponent(data.getPublicKeyExponent());
            capk.setKeyID(data.getPublicKeyIndex());
            capk.setModul(data.getPublicKeyModulus());
            capk.setModulusLen(data.getPublicKeyModulus().length());
            capk.setRid(data.getRID());
            int result = addCAPKPure(capk);
            Logger.log(TAG,"addCAPK_PURE is result = "+ result);
            if(result != 0){
                return 50462723;
            }
        }
        if(VerifyValidity_Mir(data.getRID())){
            MirCAPK capk = new MirCAPK();
            capk.setCheckSum(data.getCheckValue());
            capk.setExponent(data.getPublicKeyExponent());
            capk.setKeyID(data.getPublicKeyIndex());
            capk.setModul(data.getPublicKeyModulus());
            capk.setModulusLen(data.getPublicKeyModulus().length());
            capk.setRid(data.getRID());
            int result = addCAPKMir(capk);
            Logger.log(TAG,"addCAPKMir is result = "+ result);
            if(result != 0){
                return 50462724;
            }
        }
        // A JCB failure is reported here as 50462725, although addCAPKJcb itself returns 50462724.
        if(VerifyValidity_JCB(data.getRID())){
            JSpeedyCAPK capk = new JSpeedyCAPK();
            capk.setCheckSum(data.getCheckValue());
            capk.setExponent(data.getPublicKeyExponent());
            capk.setKeyID(data.getPublicKeyIndex());
            capk.setModul(data.getPublicKeyModulus());
            capk.setModulusLen(data.getPublicKeyModulus().length());
            capk.setRid(data.getRID());
            int result = addCAPKJcb(capk);
            Logger.log(TAG,"addCAPKJcb is result = "+ result);
            if(result != 0){
                return 50462725;
            }
        }
        if(VerifyValidity_RuPay(data.getRID())){
            RuPayCAPK capk = new RuPayCAPK();
            capk.setCheckSum(data.getCheckValue());
            capk.setExponent(data.getPublicKeyExponent());
            capk.setKeyID(data.getPublicKeyIndex());
            capk.setModul(data.getPublicKeyModulus());
            capk.setModulusLen(data.getPublicKeyModulus().length());
            capk.setRid(data.getRID());
            int result = addCAPKRuPay(capk);
            Logger.log(TAG,"addCAPKRuPay is result = "+ result);
            if(result != 0){
                return 50462726;
            }
        }
        // The generic key is built last, so it is loaded only after every matching scheme kernel
        // has accepted its copy; a null conversion result returns 50462975 without calling the
        // core.
        CAPK sdkCAPK = data.toSDKCAPK();
        if (sdkCAPK == null) {
            return 50462975;
        }
        try {
            byte[] bytes = sdkCAPK.toByteArray();
            // A core rejection reuses the code returned above for a null argument or empty RID.
            int result = SDKInstance.mEmvCore.addCAPK(bytes);
            Logger.log(TAG,"addCAPK is result = "+ result);
            if(result != 0){
                return 50462722;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50462975;
        }
        return 0;
    }

    /**
     * Add PayWave DRL data
     * @param data
     */
    public static int addDRLPayWave(DRLData data){
        // There is no null check: a null argument throws NullPointerException from toSDKDRL before
        // the try. The serialized DRL goes to addDRL together with its length; a rejection gives
        // 50528257 and a RemoteException 50528511.
        DRL sdkDRL = data.toSDKDRL();
        try {
            byte[] bytes = sdkDRL.toByteArray();
            int result = SDKInstance.mEmvCore.addDRL(bytes, bytes.length);
            Logger.log(TAG,"addDRL is result = "+ result);
            if(result != 0){
                return 50528257;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50528511;
        }
        return 0;
    }

    /**
     * Serializes the PayPass terminal settings and hands them to setTermConfig; a null config
     * throws before the try, a core rejection returns 50593793 and a RemoteException 50594047.
     */
    public static int addPaypassTerminalConfig(PaypassTerminalConfig config){
        PayPassTermConfig sdkConfig = config.toSDKPayPassTermConfig();
        try {
            byte[] bytes = sdkConfig.toByteArray();
            int result = SDKInstance.mEmvCore.setTermConfig(bytes);
            Logger.log(TAG,"setTermConfig is result = "+ result);
            if(result != 0){
                return 50593793;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50594047;
        }
        return 0;
    }

    /**
     * Add an exception PAN with its card sequence number
     * @param pan
     */
    public static int addExceptionPan(ExceptionPan pan){
        // The PAN is sent as the raw bytes of its string in the platform default charset, so a
        // 16-digit PAN becomes 16 bytes, one per digit character. The PAN is read before the
        // sequence-number check, so a null PAN throws NullPointerException even when the sequence
        // number is empty.
        byte[] bytes = pan.getPAN().getBytes();
        if(StringUtil.stringIsEmpty(pan.getCardSN())){
            return 50659344;
        }
        // The sequence number is parsed as decimal, so "01" gives 1; non-numeric text throws
        // NumberFormatException, which is not caught here.
        int cardSN = Integer.parseInt(pan.getCardSN());
        try {
            int result = SDKInstance.mEmvCore.addExceptPAN(bytes, bytes.length, cardSN);
            Logger.log(TAG,"addExceptPAN is result = "+ result);
            if(result != 0){
                return 50659329;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50659583;
        }
        return 0;
    }

    /**
     * Add a RuPay exception PAN
     * @param ruPayException
     */
    public static int addExceptionPan_Rupay(RuPayException ruPayException){
        // The SDK RuPayException is passed through unchanged; a rejection gives 50659329 and a
        // RemoteException 50659583, the same codes as addExceptionPan.
        try {
            int result = SDKInstance.mEmvCore.addException_RuPay(ruPayException);
            Logger.log(TAG,"addException_RuPay is result = "+ result);
            if(result != 0){
                return 50659329;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50659583;
        }
        return 0;
    }

    /**
     * Add a revoked CA public key
     * @param capkRevoke
     */
    public static int addRemovedCAPK(CAPKRevoke capkRevoke){
        // Converts the RID and certificate serial with ByteUtil.ascii2Bcd and the key index from
        // hexadecimal text, then registers the three values through addIPKRevoke. An empty index
        // returns 50724880 before the core is called.
        byte[] rid = ByteUtil.ascii2Bcd(capkRevoke.getRID());
        if(StringUtil.stringIsEmpty(capkRevoke.getIndex())){
            return 50724880;
        }
        // The index is hexadecimal: "92" gives 146 and "0F" gives 15; text that is not hex throws
        // NumberFormatException, which escapes because the parse sits outside the try.
        int index = Integer.parseInt(capkRevoke.getIndex(), 16);
        byte[] certSN = ByteUtil.ascii2Bcd(capkRevoke.getCertificateSN());
        try {
            int result = SDKInstance.mEmvCore.addIPKRevoke(rid, index, certSN);
            Logger.log(TAG,"addExceptPAN is result = "+ result);
            if(result != 0){
                return 50724865;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50725119;
        }
        return 0;
    }
    /**
     * Add a revoked Mir CA public key
     * @param capkRevoke
     */
    public static int addRemovedCAPK_MIR(MirCAPKRevoke capkRevoke){
        // Only the certificate serial is checked for emptiness; the SDK MirCAPKRevoke goes to
        // addRemovedCAPK_MIR as given. The codes follow addRemovedCAPK: 50724880 for an empty
        // serial, 50724865 for a rejection and 50725119 for a RemoteException.
        ByteUtil.ascii2Bcd(capkRevoke.getRid());
        if(StringUtil.stringIsEmpty(capkRevoke.getCertSerial())){
            return 50724880;
        }
        try {
            int result = SDKInstance.mEmvCore.addRemovedCAPK_MIR(capkRevoke);
            Logger.log(TAG,"addRemovedCAPK_MIR is result = "+ result);
            if(result != 0){
                return 50724865;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50725119;
        }
        return 0;
    }

    /**
     * Add a revoked RuPay CA public key
     * @param capkRevoke
     */
    public static int addRemovedCAPK_RuPay(RuPayRevoke capkRevoke){
        // Same pattern as the Mir method: an empty certificate serial returns 50724880, otherwise
        // the RuPayRevoke is passed unchanged to addRevoke_RuPay with the same failure codes.
        ByteUtil.ascii2Bcd(capkRevoke.getRid());
        if(StringUtil.stringIsEmpty(capkRevoke.getCertSerial())){
            return 50724880;
        }
        try {
            int result = SDKInstance.mEmvCore.addRevoke_RuPay(capkRevoke);
            Logger.log(TAG,"addRevoke_RuPay is result = "+ result);
            if(result != 0){
                return 50724865;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50725119;
        }
        return 0;
    }

    /**
     * Delete all AID data
     */
    public static int deleteAID(){
        // Clears all AIDs in the core through delAllAID; a rejection and a RemoteException both
        // return 50790401.
        try {
            int result = SDKInstance.mEmvCore.delAllAID();
            Logger.log(TAG,"deleteAID is result = "+ result);
            if(result != 0){
                return 50790401;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50790401;
        }
        return 0;
    }

    /**
     * Delete all CAPK data
     */
    public static int deleteCAPK(){
        // Clears the CA keys through delAllCAPK; both failure paths return 50855937.
        try {
            int result = SDKInstance.mEmvCore.delAllCAPK();
            Logger.log(TAG,"deleteCAPK is result = "+ result);
            if(result != 0){
                return 50855937;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50855937;
        }
        return 0;
    }

    /**
     * Delete all DRL data
     */
    public static int deleteDRL(){
        // Clears the DRL store through delAllDRL; both failure paths return 50921473.
        try {
            int result = SDKInstance.mEmvCore.delAllDRL();
            Logger.log(TAG,"deleteDRL is result = "+ result);
            if(result != 0){
                return 50921473;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50921473;
        }
        return 0;
    }

    /**
     * Delete all PID data
     */
    public static int deletePID(){
        // Calls delAllPID on the core; both failure paths return 51380225.
        try {
            int result = SDKInstance.mEmvCore.delAllPID();
            Logger.log(TAG,"deletePID is result = "+ result);
            if(result != 0){
                return 51380225;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 51380225;
        }
        return 0;
    }

    /**
     * Delete all the exception PANs
     */
    public static int deleteExceptPan(){
        // Clears the exception PAN list through delExceptPANAll; both failure paths return
        // 51445761.
        try {
            int result = SDKInstance.mEmvCore.delExceptPANAll();
            Logger.log(TAG,"deleteExceptPan is result = "+ result);
            if(result != 0){
                return 51445761;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 51445761;
        }
        return 0;
    }

    /**
     * Remove all the CAPK data from the revoke list
     */
    public static int deleteCAPKRemoved(){
        // Clears the revocation list filled by addRemovedCAPK through delIPKRevokeAll; both
        // failure paths return 51511297.
        try {
            int result = SDKInstance.mEmvCore.delIPKRevokeAll();
            Logger.log(TAG,"deleteCAPKRemoved is result = "+ result);
            if(result != 0){
                return 51511297;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 51511297;
        }
        return 0;
    }

    /**
     * Add Amex AID data
     * @param data
     */
    public static int addAIDAmex(AIDData data) {
        // Builds an AmexAID from three base fields and, when the contactless bean is a
        // CLAMEXAIDData, from its limits, action codes, merchant name, TTQ and transaction type.
        // Limits are decimal strings parsed to long, so "10000" gives 10000, and an empty limit
        // leaves the AmexAID unchanged for that field. These parses run outside the try, so a
        // non-numeric limit throws to the caller, and through addAID it becomes 50397439.
        AmexAID amexAid = new AmexAID();
        BaseAIDData baseAIDData = data.getBaseAIDData();
        amexAid.setAid(baseAIDData.getAID_9F06());
        amexAid.setMerCateCode(baseAIDData.getMCC_9F15());
        amexAid.setAppVersionNum(baseAIDData.getVersion_9F09());

        CLAIDData clAidData = data.getClAIDData();
        // When called from addAID the bean is a CLAMEXAIDData; a direct call with another bean
        // type sets only the three base fields.
        if(clAidData != null && clAidData instanceof CLAMEXAIDData){
            CLAMEXAIDData amexaidData = (CLAMEXAIDData)clAidData;
            Logger.log(TAG,"CLAMEXAIDData:"+amexaidData.toString());
            if(!StringUtil.stringIsEmpty(amexaidData.getCLCVMLimit())){
                amexAid.setCvmReqLimit(Long.parseLong(amexaidData.getCLCVMLimit()));
            }
            if(!StringUtil.stringIsEmpty(amexaidData.getCLCVMLimit())){
                amexAid.setCvmReqLimit(Long.parseLong(amexaidData.getCLCVMLimit()));
            }
            if(!StringUtil.stringIsEmpty(amexaidData.getCLFloorLimit())){
                amexAid.setFloorLimit(Long.parseLong(amexaidData.getCLFloorLimit()));
            }
            if(!StringUtil.stringIsEmpty(amexaidData.getCLTransLimit())){
                amexAid.setTransLimit(Long.parseLong(amexaidData.getCLTransLimit()));
            }
            // The terminal and issuer action codes and the remaining fields are copied as given,
            // including null, without the emptiness test used for the limits.
            amexAid.setTACDefault(amexaidData.getTACDefault_DF8120());
            amexAid.setTACDenial(amexaidData.getTACDenial_DF8121());
            amexAid.setTACOnline(amexaidData.getTACOnline_DF8122());
            amexAid.setIACDefault(amexaidData.getIACDefault_9F0D());
            amexAid.setIACDenial(amexaidData.getIACDenial_9F0E());
            amexAid.setIACOnline(amexaidData.getIACOnline_9F0F());
            amexAid.setMerchName(amexaidData.getMercNameORLocation_9F4E());
            amexAid.setTermTransQuali(amexaidData.getTTQ_9F66());
            amexAid.setTransType(amexaidData.getTransType_9C());
        }

        // A core rejection returns 50397186; an exception inside the try, such as a
        // RemoteException, returns 50397187.
        try {
            int result = SDKInstance.mEmvCore.addAID_AMEX(amexAid);
            Logger.log(TAG,"addAIDAmex "+" result = "+ result);
            if(result != 0){
                Logger.log(TAG,"addAIDAmex is failed result = "+ result);
                return 50397186;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 50397187;
        }
        return 0;
    }

    /**
     * Builds a DPASAID from the base AID and its three terminal action codes, taking only the
     * transaction type from a CLDiscoverAIDData bean. In this class the Discover contactless
     * limits are set only in setTermParamDisCover.
     */
    public static int addAID_Discover(AIDData aidData)  {
        DPASAID dpasaid = new DPASAID();
        BaseAIDData baseAIDData = aidData.getBaseAIDData();
        dpasaid.setAid(baseAIDData.getAID_9F06());
        dpasaid.setTACDefault(baseAIDData.getTACDefault());
        dpasaid.setTACDenial(baseAIDData.getTACDenial());
        dpasaid.setTACOnline(baseAIDData.getTACOnline());
        CLAIDData clAidData = aidData.getClAIDData();
        if(clAidData != null && clAidData instanceof CLDiscoverAIDData){
            CLDiscoverAIDData discoverAIDData = (CLDiscoverAIDData)clAidData;
            dpasaid.setTransType(discoverAIDData.getTransType_9C());
        }
        // A core rejection returns 50397186 and an exception inside the try 50397187, the same
        // pair addAIDAmex uses.
        try {
            int result = SDKInstance.mEmvCore.addAID_DPAS(dpasaid);
            Logger.log(TAG,"addAID_Discover "+" result = "+ result);
            if(result != 0){
                Logger.log(TAG,"addAID_Discover is failed result = "+ result);
                return 50397186;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 50397187;
        }
        return 0;
    }

    /**
     * Builds a PureAID from the base AID, the action codes and the 9F1B floor limit, then adds the
     * contactless limits, capability values, flags and TTQ from a CLPureAIDData bean. The 9F1B
     * value fills the terminal floor limit, while the bean's CL floor limit fills the separate
     * contactless floor limit; all limits are decimal strings parsed outside the try.
     */
    public static int addAID_Pure(AIDData data)  {
        PureAID pureAID = new PureAID();
        BaseAIDData baseAIDData = data.getBaseAIDData();
        pureAID.setAid(baseAIDData.getAID_9F06());
        pureAID.setTACDefault(baseAIDData.getTACDefault());
        pureAID.setTACDenial(baseAIDData.getTACDenial());
        pureAID.setTACOnline(baseAIDData.getTACOnline());
        if(!StringUtil.stringIsEmpty(baseAIDData.getFloorLimit_9F1B())){
            pureAID.setTerFloorLimit(Long.parseLong(baseAIDData.getFloorLimit_9F1B()));
        }
        CLAIDData clAidData = data.getClAIDData();
        if(clAidData != null && clAidData instanceof CLPureAIDData){
            CLPureAIDData amexaidData = (CLPureAIDData)clAidData;
            Logger.log(TAG,"CLPureAIDData:"+amexaidData.toString());

            if(!StringUtil.stringIsEmpty(amexaidData.getCLCVMLimit())){
                pureAID.setCvmReqLimit(Long.parseLong(amexaidData.getCLCVMLimit()));
            }
            if(!StringUtil.stringIsEmpty(amexaidData.getCLFloorLimit())){
                pureAID.setFloorLimit(Long.parseLong(amexaidData.getCLFloorLimit()));
            }
            if(!StringUtil.stringIsEmpty(amexaidData.getCLTransLimit())){
                pureAID.setTransLimit(Long.parseLong(amexaidData.getCLTransLimit()));
            }
            pureAID.setCTLSAppCapa(amexaidData.getmCTLSAppCapa());
            pureAID.setMTOL(amexaidData.getmMTOL());
            pureAID.setATOL(amexaidData.getmATOL());
            pureAID.setZeroAmountAllowedFlg(amexaidData.getZeroAmountAllowedFlg());
            pureAID.setStatusCheckSupportFlg(amexaidData.getStatusCheckSupportFlg());
            pureAID.setTermTransQuali(amexaidData.getTTQ_9F66());
            // A missing transaction type defaults to "00"; TextUtils.isEmpty treats null and ""
            // alike, so both get the default.
            if ( TextUtils.isEmpty(amexaidData.getTransType_9C()) ) {
                pureAID.setTransType("00");
            }else{
                pureAID.setTransType(amexaidData.getTransType_9C());
            }
        }
        // A core rejection returns 50397188 and an exception inside the try 50397189.
        try {
            int result = SDKInstance.mEmvCore.addAID_PURE(pureAID);
            Logger.log(TAG,"addAID_PURE "+" result = "+ result);
            if(result != 0){
                Logger.log(TAG,"addAID_PURE is failed result = "+ result);
                return 50397188;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 50397189;
        }
        return 0;
    }

    /**
     * Add Mir AID data
     * @param data
     */
    public static int addAIDMir(AIDData data) {
        // Fills a MirAID from the base record (AID, MCC, country code, version, action codes and
        // terminal type) and then from a CLMirAIDData bean's limits and options; each optional
        // value is set only when its text is non-empty.
        MirAID mirAID = new MirAID();
        BaseAIDData baseAIDData = data.getBaseAIDData();
        mirAID.setAid(baseAIDData.getAID_9F06());
        mirAID.setMerCateCode(baseAIDData.getMCC_9F15());
        mirAID.setCountryCode(baseAIDData.getCountryCode_9F1A());
        mirAID.setAppVersion(baseAIDData.getVersion_9F09());
        mirAID.setTacDefault(baseAIDData.getTACDefault());
        mirAID.setTacDenial(baseAIDData.getTACDenial());
        mirAID.setTacOnline(baseAIDData.getTACOnline());
        // The terminal type is hex text reduced to its first decoded byte, so "22" gives 0x22 and
        // any later characters are dropped.
        if(!StringUtil.stringIsEmpty(baseAIDData.getTerminalType_9F35())){
            mirAID.setTerminalType(ByteUtil.hexString2Bytes(baseAIDData.getTerminalType_9F35())[0]);
        }
        CLAIDData clAidData = data.getClAIDData();
        if(clAidData != null && clAidData instanceof CLMirAIDData){
            CLMirAIDData amexaidData = (CLMirAIDData)clAidData;
            Logger.log(TAG,"CLMirAIDData:"+amexaidData.toString());
            // The four limits are decimal strings parsed to long outside the try, so a non-numeric
            // value throws to the caller instead of returning a code.
            if(!StringUtil.stringIsEmpty(amexaidData.getCLNOCVMLimit_DF52())){
                mirAID.setNoCvmLimit(Long.parseLong(amexaidData.getCLNOCVMLimit_DF52()));
            }
            if(!StringUtil.stringIsEmpty(amexaidData.getCLFloorLimit_DF51())){
                mirAID.setFloorLimit(Long.parseLong(amexaidData.getCLFloorLimit_DF51()));
            }
            if(!StringUtil.stringIsEmpty(amexaidData.getCLTransLimitNoCDCVM_DF53())){
                mirAID.setClLimitNonCdcvm(Long.parseLong(amexaidData.getCLTransLimitNoCDCVM_DF53()));
            }
            if(!StringUtil.stringIsEmpty(amexaidData.getCLTransLimitCDCVM_DF54())){
                mirAID.setClLimitCdcvm(Long.parseLong(amexaidData.getCLTransLimitCDCVM_DF54()));
            }
            if(!StringUtil.stringIsEmpty(amexaidData.getTransRecoveryLimit_DF56())){
                // The limit is a decimal string, so "5" is sent as 5.
                mirAID.setTransRecoveryLimit((byte) Integer.parseInt(amexaidData.getTransRecoveryLimit_DF56()));
            }
            // Only the first byte of the hex-decoded data exchange list is kept, so "01AB" gives
            // 0x01.
            if(!StringUtil.stringIsEmpty(amexaidData.getDataExchangeList())){
                mirAID.setDataExchangeList(ByteUtil.hexString2Bytes(amexaidData.getDataExchangeList())[0]);
            }
            if(!StringUtil.stringIsEmpty(amexaidData.getTerminalTPMCap_DF55())){
                mirAID.setTerminalTpmCpb(amexaidData.getTerminalTPMCap_DF55());
            }
            if(!StringUtil.stringIsEmpty(amexaidData.getTransType_9C())){
                mirAID.setTransType(amexaidData.getTransType_9C());
            }
        }
        // A core rejection returns 50397190 and an exception inside the try 50397191.
        try {
            int result = SDKInstance.mEmvCore.addAID_MIR(mirAID);
            Logger.log(TAG,"addAID_MIR "+" result = "+ result);
            if(result != 0){
                Logger.log(TAG,"addAID_MIR is failed result = "+ result);
                return 50397190;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 50397191;
        }
        return 0;
    }

    /**
     * Add Amex DRL data
     * @param data
     */
    public static int addDRLAmex(DRLAmexData data){
        // Maps one Amex dynamic reader limit set: its ID is the first byte of ByteUtil.ascii2Bcd
        // applied to the set text, and the three limits are decimal strings parsed to long, each
        // set only when non-empty. A null argument throws at the first log call; a rejection and a
        // RemoteException both return 50528273.
        Logger.log(TAG,"addDRLAmex|DRLAmexData String value :"+data.toString());
        AmexDRL SDKData = new AmexDRL();
        if(!TextUtils.isEmpty(data.getDynamicLimitSet())){
            SDKData.setId(ByteUtil.ascii2Bcd(data.getDynamicLimitSet())[0]);
        }
        if(!TextUtils.isEmpty(data.getFloorLimit())){
            SDKData.setFloorLimitDRL(Long.parseLong(data.getFloorLimit()));
        }
        if(!TextUtils.isEmpty(data.getCvmReqLimit())){
            SDKData.setCvmReqLimiDRL(Long.parseLong(data.getCvmReqLimit()));
        }
        if(!TextUtils.isEmpty(data.getTransLimit())){
            SDKData.setTransLimitDRL(Long.parseLong(data.getTransLimit()));
        }
        try {
            int result = SDKInstance.mEmvCore.addDRL_AMEX(SDKData);
            if(result != 0){
                return 50528273;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50528273;
        }
        return 0;
    }

    /**
     * Fills a JSpeedyAID from the base record and, for a CLJcbAIDData bean, from its contactless
     * limits and terminal settings, then sends it with addAID_JCB.
     */
    public static int addAIDJCB(AIDData data) {
        JSpeedyAID jcbAid = new JSpeedyAID();
        BaseAIDData baseAIDData = data.getBaseAIDData();
        jcbAid.setAid(baseAIDData.getAID_9F06());
        jcbAid.setAppVersion(baseAIDData.getVersion_9F09());
        jcbAid.setTacDecline(baseAIDData.getTACDenial());
        jcbAid.setTacDefault(baseAIDData.getTACDefault());
        jcbAid.setTacOnline(baseAIDData.getTACOnline());

        // The threshold is parsed without an emptiness test, unlike the optional fields below, so
        // a null, empty or non-decimal threshold throws NumberFormatException out of this method;
        // through addAID that becomes 50397439.
        jcbAid.setThresholdValue(Long.parseLong(baseAIDData.getThreshold()));
        jcbAid.setAcquirerID(baseAIDData.getAcquierId_9F01());
        jcbAid.setMerchantCode(baseAIDData.getMCC_9F15());
        jcbAid.setMerchantName(baseAIDData.getMerchantName());
        // The target and maximum target percentages keep only the first byte returned by
        // ByteUtil.ascii2Bytes for their text.
        if(!StringUtil.stringIsEmpty(baseAIDData.getTargetPercent())){
            jcbAid.setTargetPercentage(ByteUtil.ascii2Bytes(baseAIDData.getTargetPercent())[0]);
        }
        if(!StringUtil.stringIsEmpty(baseAIDData.getMaxTargetPercent())){
            jcbAid.setMaxTargetPercentage(ByteUtil.ascii2Bytes(baseAIDData.getMaxTargetPercent())[0]);
        }
        // The 9F1B floor limit from the base record fills the CL EMV floor limit field, which is
        // separate from the CL floor limit taken from the contactless bean below.
        if(!StringUtil.stringIsEmpty(baseAIDData.getFloorLimit_9F1B())){
            jcbAid.setClEMVFloorLimit(Long.parseLong(baseAIDData.getFloorLimit_9F1B()));
        }

        CLAIDData clAidData = data.getClAIDData();
        if (clAidData != null && clAidData instanceof CLJcbAIDData) {
            CLJcbAIDData amexaidData = (CLJcbAIDData) clAidData;
            Logger.log(TAG, "CLJcbAIDData:" + amexaidData.toString());
            if (!StringUtil.stringIsEmpty(amexaidData.getCLFloorLimit())) {
                jcbAid.setClFloorLimit(Long.parseLong(amexaidData.getCLFloorLimit()));
            }
            if (!StringUtil.stringIsEmpty(amexaidData.getCLCVMLimit())) {
                jcbAid.setClCVMLimit(Long.parseLong(amexaidData.getCLCVMLimit()));
            }
            if (!StringUtil.stringIsEmpty(amexaidData.getCLTransLimit())) {
                jcbAid.setClTransLimit(Long.parseLong(amexaidData.getCLTransLimit()));
            }
            if (!StringUtil.stringIsEmpty(amexaidData.getTransType_9C())) {
                jcbAid.setTransType(amexaidData.getTransType_9C());
            }
            if (!StringUtil.stringIsEmpty(amexaidData.getCLCountryCode_9F1A())) {
                jcbAid.setCountryCode(amexaidData.getCLCountryCode_9F1A());
            }
            if (!StringUtil.stringIsEmpty(amexaidData.getCLTerminalType_9F35())) {
                jcbAid.setTerminalType(amexaidData.getCLTerminalType_9F35());
            }
            if (!StringUtil.stringIsEmpty(amexaidData.getCLTerminalCap_9F33())) {
                jcbAid.setTermCap(amexaidData.getCLTerminalCap_9F33());
            }
            if (!StringUtil.stringIsEmpty(amexaidData.getCLExTerminalCap_9F40())) {
                jcbAid.setAddTermCap(amexaidData.getCLExTerminalCap_9F40());
            }
            // These three values are copied even when empty or null, unlike the guarded fields
            // above.
            jcbAid.setCombinationOpt(amexaidData.getCombinationOptions());
            jcbAid.setStaticTermInterPro(amexaidData.getTerminalInterchangeProfile_static());
            jcbAid.setRemovalTimeout(amexaidData.getRemovalTimeout());
            Logger.log(TAG, "jcbAid  " + jcbAid.toString());
        }
        // A core rejection returns 50397192 and an exception inside the try 50397193.
        try {
            int result = SDKInstance.mEmvCore.addAID_JCB(jcbAid);
            Logger.log(TAG, "addAID_JCB " + " result = " + result);
            if (result != 0) {
                Logger.log(TAG, "addAID_JCB is failed result = " + result);
                return 50397192;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 50397193;
        }
        return 0;
    }

    /**
     * Follows addAIDJCB field for field, using a RuPayAID and adding the interface device serial
     * number and POS entry mode; the threshold parse here also throws on empty or non-decimal
     * text.
     */
    public static int addAIDRupay(AIDData data) {
        RuPayAID rupayAID = new RuPayAID();
        BaseAIDData baseAIDData = data.getBaseAIDData();
        rupayAID.setAid(baseAIDData.getAID_9F06());
        rupayAID.setAppVersion(baseAIDData.getVersion_9F09());
        rupayAID.setTacDecline(baseAIDData.getTACDenial());
        rupayAID.setTacDefault(baseAIDData.getTACDefault());
        rupayAID.setTacOnline(baseAIDData.getTACOnline());

        rupayAID.setThresholdValue(Long.parseLong(baseAIDData.getThreshold()));
        rupayAID.setAcquirerID(baseAIDData.getAcquierId_9F01());
        rupayAID.setMerchantCode(baseAIDData.getMCC_9F15());
        rupayAID.setMerchantName(baseAIDData.getMerchantName());
        if (!StringUtil.stringIsEmpty(baseAIDData.getTargetPercent())) {
            rupayAID.setTargetPercentage(ByteUtil.ascii2Bytes(baseAIDData.getTargetPercent())[0]);
        }
        if (!StringUtil.stringIsEmpty(baseAIDData.getMaxTargetPercent())) {
            rupayAID.setMaxTargetPercentage(ByteUtil.ascii2Bytes(baseAIDData.getMaxTargetPercent())[0]);
        }
        if (!StringUtil.stringIsEmpty(baseAIDData.getFloorLimit_9F1B())) {
            rupayAID.setClEMVFloorLimit(Long.parseLong(baseAIDData.getFloorLimit_9F1B()));
        }

        CLAIDData clAidData = data.getClAIDData();
        if (clAidData != null && clAidData instanceof CLRupayAIDData) {
            CLRupayAIDData rupayAIDData = (CLRupayAIDData) clAidData;
            Logger.log(TAG, "clRupayAIDData:" + rupayAIDData.toString());
            // A non-empty CL floor limit writes the same CL EMV floor limit field as the 9F1B
            // value above and so replaces it; with an empty CL floor limit the 9F1B value stays.
            if (!StringUtil.stringIsEmpty(rupayAIDData.getCLFloorLimit())) {
                rupayAID.setClEMVFloorLimit(Long.parseLong(rupayAIDData.getCLFloorLimit()));
            }
            if (!StringUtil.stringIsEmpty(rupayAIDData.getCLCVMLimit())) {
                rupayAID.setClCVMLimit(Long.parseLong(rupayAIDData.getCLCVMLimit()));
            }
            if (!StringUtil.stringIsEmpty(rupayAIDData.getCLTransLimit())) {
                rupayAID.setClTransLimit(Long.parseLong(rupayAIDData.getCLTransLimit()));
            }
            if (!StringUtil.stringIsEmpty(rupayAIDData.getTransType_9C())) {
                rupayAID.setTransType(rupayAIDData.getTransType_9C());
            }
            if (!StringUtil.stringIsEmpty(rupayAIDData.getCLCountryCode_9F1A())) {
                rupayAID.setCountryCode(rupayAIDData.getCLCountryCode_9F1A());
            }
            if (!StringUtil.stringIsEmpty(rupayAIDData.getCLTerminalType_9F35())) {
                rupayAID.setTerminalType(rupayAIDData.getCLTerminalType_9F35());
            }
            if (!StringUtil.stringIsEmpty(rupayAIDData.getCLTerminalCap_9F33())) {
                rupayAID.setTermCap(rupayAIDData.getCLTerminalCap_9F33());
            }
            if (!StringUtil.stringIsEmpty(rupayAIDData.getCLExTerminalCap_9F40())) {
                rupayAID.setAddTermCap(rupayAIDData.getCLExTerminalCap_9F40());
            }
            // The interface device serial number and POS entry mode are copied without an
            // emptiness test.
            rupayAID.setIfdSerialNumber(rupayAIDData.getInterface_Device_SN_9F1E());
            rupayAID.setPosEntryMode(rupayAIDData.getPOS_Entry_Mode_9F39());
            Logger.log(TAG, "rupayAID  " + rupayAID.toString());
        }
        // Returns the same codes as addAIDJCB, 50397192 or 50397193, which addAID reports as
        // 50397200.
        try {
            int result = SDKInstance.mEmvCore.addAID_RuPay(rupayAID);
            Logger.log(TAG, "addAID_RuPay " + " result = " + result);
            if (result != 0) {
                Logger.log(TAG, "addAID_RuPay is failed result = " + result);
                return 50397192;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 50397193;
        }
        return 0;
    }

    /**
     * Set Amex terminal parameters
     * @param data
     */
    public static int setTermParamAmex(TermParamData data){
        // Each optional field is set only when its text is non-empty, but the formats differ:
        // kernel ID, enhanced reader capabilities, proprietary configuration and kernel 4 reader
        // capabilities go through ByteUtil.ascii2Bcd, terminal type and capabilities are parsed as
        // hex integers, and the default DRL limits as decimal longs. A rejection and a
        // RemoteException both return 51576833, while parse failures throw.
        Logger.log(TAG,"setTermParamAmex|String value :"+data.toString());
        AmexTermParam SDKData = new AmexTermParam();
        if(!TextUtils.isEmpty(data.getKernelId())){
            SDKData.setKernelId(ByteUtil.ascii2Bcd(data.getKernelId())[0]);
        }
        if(!TextUtils.isEmpty(data.getTerminalType())){
            // The terminal type is hexadecimal text, so "22" gives 34.
            SDKData.setTerminalType(Integer.parseInt(data.getTerminalType(), 16));
        }
        if(!TextUtils.isEmpty(data.getTerFloorLimit())){
            SDKData.setTerFloorLimit(Long.parseLong(data.getTerFloorLimit()));
        }
        if(!TextUtils.isEmpty(data.getTerCountryCode())){
            SDKData.setCountryCode(data.getTerCountryCode());
        }
        if(!TextUtils.isEmpty(data.getExTermCapab())){
            SDKData.setExTermCapab(data.getExTermCapab());
        }
        if(!TextUtils.isEmpty(data.getTerminalCapa())){
            // Capabilities "E0F8C8" parse to 14743752 (0xE0F8C8); text above 7FFFFFFF does not fit
            // an int, so Integer.valueOf throws NumberFormatException.
            SDKData.setTermCapab(Integer.valueOf(data.getTerminalCapa(), 16));
        }
        if(!TextUtils.isEmpty(data.getEnhCLReaderCapa())){
            SDKData.setEnhCLCapa(ByteUtil.ascii2Bcd(data.getEnhCLReaderCapa()));
        }
        if(!TextUtils.isEmpty(data.getPropKernelConfig())){
            SDKData.setPropKernelConfig(ByteUtil.ascii2Bcd(data.getPropKernelConfig()));
        }
        if(!TextUtils.isEmpty(data.getKernel4ReaderCapa())){
            // Only the first converted byte is kept for the kernel 4 reader capabilities, whereas
            // the two fields above keep the whole array.
            SDKData.setKernel4ReaderCapa(ByteUtil.ascii2Bcd(data.getKernel4ReaderCapa())[0]);
        }

        // The three default DRL limits are decimal, so "5000" gives 5000; non-numeric text throws
        // to the caller.
        if(!TextUtils.isEmpty(data.getDefaultDRLFloorLimit())){
            SDKData.setFloorLimitDefault(Long.parseLong(data.getDefaultDRLFloorLimit()));
        }
        if(!TextUtils.isEmpty(data.getDefaultDRLCVMLimit())){
            SDKData.setCvmReqLimitDefault(Long.parseLong(data.getDefaultDRLCVMLimit()));
        }
        if(!TextUtils.isEmpty(data.getDefaultDRLTransLimit())){
            SDKData.setTransLimitDefault(Long.parseLong(data.getDefaultDRLTransLimit()));
        }
        try {
            int result = SDKInstance.mEmvCore.setTermParam_AMEX(SDKData);
            if(result != 0){
                return 51576833;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 51576833;
        }
        return 0;
    }

    /**
     * Set Pure terminal parameters
     * @param data
     */
    public static int setTermParamPure(PureTermParamData data){
        // Unlike the Amex and Discover setters, byte fields here use ByteUtil.hexString2Bytes:
        // kernel ID, implementation options and authorised transaction type keep the first decoded
        // byte, while the proprietary configuration keeps the whole array. The five string fields
        // at the end are copied even when null or empty. Both failure paths return 51576834.
        Logger.log(TAG,"setTermParamPure|String value :"+data.toString());
        PureTermParam SDKData = new PureTermParam();
        if(!TextUtils.isEmpty(data.getKernelId())){
            // For example, kernel ID "0D" gives the byte 0x0D; any characters after the first two
            // are dropped.
            SDKData.setKernelId(ByteUtil.hexString2Bytes(data.getKernelId())[0]);
        }
        if(!TextUtils.isEmpty(data.getTerminalType())){
            SDKData.setTerminalType(Integer.valueOf(data.getTerminalType(), 16));
        }
        if(!TextUtils.isEmpty(data.getTerminalCapa())){
            SDKData.setTermCapab(Integer.valueOf(data.getTerminalCapa(), 16));
        }
        if(!TextUtils.isEmpty(data.getPropKernelConfig())){
            SDKData.setPropKernelConfig(ByteUtil.hexString2Bytes(data.getPropKernelConfig()));
        }
        if(!TextUtils.isEmpty(data.getImplOptions())){
            SDKData.setImplOptions(ByteUtil.hexString2Bytes(data.getImplOptions())[0]);
        }
        if(!TextUtils.isEmpty(data.getAuthTrans())){
            SDKData.setAuthTrans(ByteUtil.hexString2Bytes(data.getAuthTrans())[0]);
        }
        SDKData.setAcquierId(data.getAcquierId());
        SDKData.setCountryCode(data.getTerCountryCode());
        SDKData.setTerminalVersionNum(data.getTerminalVersionNum());
        SDKData.setMerCateCode(data.getMCC_9F15());
        SDKData.setMerchName(data.getMerchName());
        try {
            int result = SDKInstance.mEmvCore.setTermParam_PURE(SDKData);
            if(result != 0){
                return 51576834;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 51576834;
        }
        return 0;
    }

    /**
     * Builds a DPASTermParam in which the single-byte fields (kernel ID, terminal type, the two
     * flags, timeout, online request counter and extended selection) take the first byte of
     * ByteUtil.ascii2Bcd, the limits are decimal longs, and codes, capabilities, version and TTQ
     * are passed as text. Empty fields are skipped. A rejection and a RemoteException both return
     * 51576833, the value setTermParamAmex also uses.
     */
    public static int setTermParamDisCover(TermParamDisCover termParamDisCover) {
        Logger.log(TAG,"setTermParamDisCover|String value :"+termParamDisCover.toString());
        DPASTermParam SDKData = new DPASTermParam();
        if(!TextUtils.isEmpty(termParamDisCover.getKernelId())){
            SDKData.setKernelId(ByteUtil.ascii2Bcd(termParamDisCover.getKernelId())[0]);
        }
        if(!TextUtils.isEmpty(termParamDisCover.getTerminalType())){
            // The terminal type goes through ascii2Bcd here, whereas setTermParamAmex parses its
            // terminal type text as a hex integer.
            SDKData.setTerminalType(ByteUtil.ascii2Bcd(termParamDisCover.getTerminalType())[0]);
        }
        if(!TextUtils.isEmpty(termParamDisCover.getTerFloorLimit())){
            SDKData.setTerFloorLimit(Long.parseLong(termParamDisCover.getTerFloorLimit()));
        }
        if(!TextUtils.isEmpty(termParamDisCover.getTerCountryCode())){
            SDKData.setCountryCode(termParamDisCover.getTerCountryCode());
        }
        if(!TextUtils.isEmpty(termParamDisCover.getTerCurrencyCode())){
            SDKData.setCurrencyCode(termParamDisCover.getTerCurrencyCode());
        }
        if(!TextUtils.isEmpty(termParamDisCover.getTerminalCapa())){
            SDKData.setTerminalCapa(termParamDisCover.getTerminalCapa());
        }
        if(!TextUtils.isEmpty(termParamDisCover.getTerminalVersionNum())){
            SDKData.setTerminalVersionNum(termParamDisCover.getTerminalVersionNum());
        }
        if(!TextUtils.isEmpty(termParamDisCover.getTtq())){
            SDKData.setTtq(termParamDisCover.getTtq());
        }
        if(!TextUtils.isEmpty(termParamDisCover.getStatusCheckSupportFlag())){
            SDKData.setStatusCheckSupportFlag(ByteUtil.ascii2Bcd(termParamDisCover.getStatusCheckSupportFlag())[0]);
        }
        if(!TextUtils.isEmpty(termParamDisCover.getZeroAmountAllowedFlag())){
            SDKData.setZeroAmountAllowedFlag(ByteUtil.ascii2Bcd(termParamDisCover.getZeroAmountAllowedFlag())[0]);
        }
        if(!TextUtils.isEmpty(termParamDisCover.getTimeOutValue())){
            SDKData.setTimeOutValue(ByteUtil.ascii2Bcd(termParamDisCover.getTimeOutValue())[0]);
        }
        if(!TextUtils.isEmpty(termParamDisCover.getOnlineRequestsCounter())){
            SDKData.setOnlineRequestsCounter(ByteUtil.ascii2Bcd(termParamDisCover.getOnlineRequestsCounter())[0]);
        }
        if(!TextUtils.isEmpty(termParamDisCover.getExtendedSelection())){
            SDKData.setExtendedSelection(ByteUtil.ascii2Bcd(termParamDisCover.getExtendedSelection())[0]);
        }
        // The three contactless limits are decimal strings, so "2500" gives 2500; non-numeric text
        // throws NumberFormatException to the caller.
        if(!TextUtils.isEmpty(termParamDisCover.getFloorLimit())){
            SDKData.setFloorLimit(Long.parseLong(termParamDisCover.getFloorLimit()));
        }
        if(!TextUtils.isEmpty(termParamDisCover.getCVMLimit())){
            SDKData.setCvmReqLimit(Long.parseLong(termParamDisCover.getCVMLimit()));
        }
        if(!TextUtils.isEmpty(termParamDisCover.getTransLimit())){
            SDKData.setTransLimit(Long.parseLong(termParamDisCover.getTransLimit()));
        }
        try {
            int result = SDKInstance.mEmvCore.setTermParam_DPAS(SDKData);
            if(result != 0){
                return 51576833;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 51576833;
        }
        return 0;
    }

    /**
     * Wrapper used by addCAPK and callable directly with a prepared AmexCAPK; a rejection and a
     * RemoteException both return 50462721.
     */
    public static int addCAPKAmex(AmexCAPK data){
        try {
            int result = SDKInstance.mEmvCore.addCAPK_AMEX(data);
            Logger.log(TAG, "addCAPK_AMEX| result:" +result);
            if(result != 0){
                return 50462721;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50462721;
        }
        return 0;
    }

    /**
     * Passes a DPASCapk to addCAPK_DPAS; its failure code 50462721 matches addCAPKAmex, and
     * addCAPK returns that value for the Discover branch.
     */
    public static int addCAPKDiscover(DPASCapk data){
        try {
            int result = SDKInstance.mEmvCore.addCAPK_DPAS(data);
            Logger.log(TAG, "addCAPK_AMEX| result:" +result);
            if(result != 0){
                return 50462721;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50462721;
        }
        return 0;
    }

    /**
     * Passes a PureCapk to addCAPK_PURE; both failure paths return 50462723.
     */
    public static int addCAPKPure(PureCapk data){
        try {
            int result = SDKInstance.mEmvCore.addCAPK_PURE(data);
            Logger.log(TAG, "addCAPK_PURE| result:" +result);
            if(result != 0){
                return 50462723;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50462723;
        }
        return 0;
    }

    /**
     * Passes a MirCAPK to addCAPK_MIR; both failure paths return 50462724.
     */
    public static int addCAPKMir(MirCAPK data){
        try {
            int result = SDKInstance.mEmvCore.addCAPK_MIR(data);
            Logger.log(TAG, "addCAPK_MIR| result:" +result);
            if(result != 0){
                return 50462724;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50462724;
        }
        return 0;
    }

    /**
     * Passes a JSpeedyCAPK to addCAPK_JCB and returns 50462724 on either failure; addCAPK reports
     * a JCB failure as 50462725 instead.
     */
    public static int addCAPKJcb(JSpeedyCAPK data){
        try {
            int result = SDKInstance.mEmvCore.addCAPK_JCB(data);
            Logger.log(TAG, "addCAPK_JCB| result:" +result);
            if(result != 0){
                return 50462724;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50462724;
        }
        return 0;
    }

    /**
     * Passes a RuPayCAPK to addCAPK_RuPay; both failure paths return 50462726.
     */
    public static int addCAPKRuPay(RuPayCAPK data){
        try {
            int result = SDKInstance.mEmvCore.addCAPK_RuPay(data);
            Logger.log(TAG, "addCAPK_RuPay| result:" +result);
            if(result != 0){
                return 50462726;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50462726;
        }
        return 0;
    }

    /**
     * Unlike addExceptionPan, this method checks for a null argument and sends the PAN as text
     * inside a JSpeedyException. The card sequence number is parsed as decimal outside the try, so
     * non-numeric text throws NumberFormatException.
     */
    public static int addExceptionPan_JCB(ExceptionPan pan){
        if (pan == null) {
            return 50659344;
        }
        pan.getPAN().getBytes();
        if(StringUtil.stringIsEmpty(pan.getCardSN())){
            return 50659344;
        }
        int cardSN = Integer.parseInt(pan.getCardSN());

        JSpeedyException jSpeedyException = new JSpeedyException();
        jSpeedyException.setPAN(pan.getPAN());
        // The sequence number is narrowed to a byte: "1" gives 1, while "200" wraps to -56 because
        // the cast keeps only the low eight bits.
        jSpeedyException.setPANIndex((byte)cardSN);

        try {
            int result = SDKInstance.mEmvCore.addException_JCB(jSpeedyException);
            Logger.log(TAG,"addException_JCB is result = "+ result);
            if(result != 0){
                return 50659329;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50659583;
        }
        return 0;
    }

    /**
     * Passes an AmexExceptPAN straight to addExceptPAN_AMEX; both a rejection and a
     * RemoteException return 50659329, whereas addExceptionPan uses 50659583 for the remote error.
     */
    public static int addEFAmex(AmexExceptPAN data){
        try {
            int result = SDKInstance.mEmvCore.addExceptPAN_AMEX(data);
            Logger.log(TAG, "addEFAmex| result:" +result);
            if(result != 0){
                return 50659329;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50659329;
        }
        return 0;
    }

    /**
     * Same pattern as the Mir and RuPay revoke methods: an empty certificate serial returns
     * 50724880 before the core is called, otherwise the JSpeedyRevoke goes to addRevoke_JCB
     * unchanged.
     */
    public static int addRemovedCAPK_JCB(JSpeedyRevoke jSpeedyRevoke){
        ByteUtil.ascii2Bcd(jSpeedyRevoke.getRid());
        if(StringUtil.stringIsEmpty(jSpeedyRevoke.getCertSerial())){
            return 50724880;
        }

        try {
            int result = SDKInstance.mEmvCore.addRevoke_JCB(jSpeedyRevoke);
            Logger.log(TAG,"addRevoke_JCB is result = "+ result);
            if(result != 0){
                return 50724865;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50725119;
        }
        return 0;
    }

    /**
     * No field checks are made; a rejection and a RemoteException both return 50724865.
     */
    public static int addRevokeCapkAmex(AmexCAPKRevoke data){
        try {
            int result = SDKInstance.mEmvCore.addRemovedCAPK_AMEX(data);
            Logger.log(TAG, "addRevokeCapkAmex| result:" +result);
            if(result != 0){
                return 50724865;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50724865;
        }
        return 0;
    }

    /**
     * Passes a DPASCAPKRevoke to addRemovedCAPK_DPAS with no field checks; both failure paths
     * return 50724865.
     */
    public static int addRevokeCapkDiscover(DPASCAPKRevoke data){
        try {
            int result = SDKInstance.mEmvCore.addRemovedCAPK_DPAS(data);
            Logger.log(TAG, "addRevokeCapkAmex| result:" +result);
            if(result != 0){
                return 50724865;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 50724865;
        }
        return 0;
    }

    /**
     * Compares the first ten characters, upper-cased, with one RID, so lower-case input such as
     * "a000000025" also matches and characters after the tenth are ignored. The argument must be
     * non-null and at least ten characters long; a shorter string makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static boolean VerifyValidity_Amex(String RID){
        String rid = RID.substring(0,10).toUpperCase();
        if(rid.equals("A000000025")){
            return true;
        }
        return false;
    }

    /**
     * Same rules as VerifyValidity_Amex, but either of two RIDs returns true.
     */
    public static boolean VerifyValidity_Discover(String RID){
        String rid = RID.substring(0,10).toUpperCase();
        if(rid.equals("A000000152")){
            return true;
        }else if(rid.equals("A000000324")){
            return true;
        }
        return false;
    }
    
    /**
     * Same ten-character, upper-cased comparison against one RID, with the same length
     * precondition.
     */
    public static boolean VerifyValidity_Pure(String RID){
        String rid = RID.substring(0,10).toUpperCase();
        if(rid.equals("A000000228")){
            return true;
        }
        return false;
    }

    /**
     * Same ten-character, upper-cased comparison against one RID; a shorter string throws.
     */
    public static boolean VerifyValidity_Mir(String RID){
        String rid = RID.substring(0,10).toUpperCase();
        if(rid.equals("A000000658")){
            return true;
        }
        return false;
    }

    /**
     * Same ten-character, upper-cased comparison against one RID; a shorter string throws.
     */
    public static boolean VerifyValidity_JCB(String RID){
        String rid = RID.substring(0,10).toUpperCase();
        if(rid.equals("A000000065")){
            return true;
        }
        return false;
    }

    /**
     * Same ten-character, upper-cased comparison against one RID; a shorter string throws.
     */
    public static boolean VerifyValidity_RuPay(String RID){
        String rid = RID.substring(0,10).toUpperCase();
        if(rid.equals("A000000524")){
            return true;
        }
        return false;
    }
    
    /**
     * Exact, case-sensitive match on the application name: null or empty gives false, and "pure"
     * also gives false.
     */
    public static boolean checkAID_Pure(String appName){
        boolean result = false;
        if(!TextUtils.isEmpty(appName)){
            if(appName.equals("PURE")){
                result = true;
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive match; "Amex" or an empty name gives false.
     */
    public static boolean checkAID_Amex(String appName){
        boolean result = false;
        if(!TextUtils.isEmpty(appName)){
            if(appName.equals("AMEX")){
                result = true;
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive match, so "Mastercard" gives false.
     */
    public static boolean checkAID_PayPass(String appName){
        boolean result = false;
        if(!TextUtils.isEmpty(appName)){
            if(appName.equals("MasterCard")){
                result = true;
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive match, so "VISA" gives false and null gives false.
     */
    public static boolean checkAID_PayWave(String appName){
        boolean result = false;
        if(!TextUtils.isEmpty(appName)){
            if(appName.equals("Visa")){
                result = true;
            }
        }
        return result;
    }

}
