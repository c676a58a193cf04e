// Stand-in for the terminal EMV kernel service (the real one is a host service that can't run here).
// It keeps what is loaded (AIDs, CAPKs, DRLs, exception PANs, revocations, parameters, TLVs) and runs a
// transaction against a stand-in card set with setCard: selection, amount, CVM, risk management,
// terminal action analysis from the TACs/IACs, and online completion from the host result.
package sdk4.jalrarix.libemvbinder;

import android.content.Context;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jalrarix.sdk4.emv.ICallbackListener;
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
 * The methods expect the usual transaction order: transInit (init runs it too), setParam, appSel,
 * readAppData, cardAuth, one process variant, and, after a non-blocking variant returns
 * ONLINE_REQUEST, one of the online-results calls. Each step reads and adds tags in the shared tlv
 * map. setParam has to come after transInit, because transInit clears tlv and with it the tags
 * setParam wrote, while param and the loaded lists survive it. The card given to setCard is
 * static, so every instance reads the same card.
 */
public class EmvCore {
    // Callback commands, as the library's listeners switch on them
    static final int CALLBACK_NOTIFY = 0x0B01;
    static final int CALLBACK_PIN = 0x0B02;
    static final int CALLBACK_AMOUNT = 0x0B03;
    static final int CALLBACK_ONLINE = 0x0B05;
    /** Result of the non-blocking calls when the card asks to go online. */
    static final int ONLINE_REQUEST = 0x75;

    private static final byte CID_AAC = 0x00;
    private static final byte CID_TC = 0x40;
    private static final byte CID_ARQC = (byte) 0x80;

    // The stand-in card: its kernel path and its records (TLV)
    private static int cardPath = -1;
    private static Map<Integer, byte[]> cardRecords;

    // What is loaded, each record as name=value pairs
    private final Map<String, List<Map<String, String>>> loaded = new HashMap<>();
    private final Map<String, String> param = new HashMap<>();
    private final List<String> exceptionPans = new ArrayList<>();
    private final List<String> revocations = new ArrayList<>();
    private byte[] termConfig;

    // This transaction
    private final Map<Integer, byte[]> tlv = new LinkedHashMap<>();
    private Map<String, String> selectedAid;
    private int path = -1;
    private boolean contactless;
    private boolean canGoOnline = true;
    private boolean inquiry;
    private byte[] outcome = new byte[0];
    private byte[] scriptResults = new byte[0];

    public EmvCore(Context context) {
    }

    /**
     * Puts the stand-in card in the reader: path is the kernel path the card reports for
     * contactless (for contact it is read as path 0), records its data as TLV hex (4F AID, 50 label,
     * 5A PAN, 57 track 2, 5F24 expiry, 82 AIP, 8E CVM list, 8F CA key index, 9F0D/9F0E/9F0F IACs,
     * 9F36 ATC). A null records value takes the card away.
     */
    public static void setCard(int path, String records) {
        cardPath = path;
        cardRecords = records == null ? null : parseTlv(hexToBytes(records));
    }

    public int init() throws RemoteException {
        transInit();
        return 0;
    }

    public int transInit() throws RemoteException {
        tlv.clear();
        selectedAid = null;
        path = -1;
        outcome = new byte[0];
        scriptResults = new byte[0];
        tlv.put(0x95, new byte[5]);
        tlv.put(0x9B, new byte[2]);
        return 0;
    }

    public int setParam(byte[] data) throws RemoteException {
        Map<String, String> values = parseRecord(data, data.length);
        if (values.isEmpty()) {
            return -1;
        }
        param.putAll(values);
        putHex(0x9F1A, values.get("CountryCode"));
        putHex(0x5F2A, values.get("TransCurrCode"));
        putHex(0x5F36, values.get("TransCurrExp"));
        putHex(0x9F40, values.get("ExTermCapab"));
        putHex(0x9F66, values.get("TermTransQuali"));
        putHex(0x9F15, values.get("MerchCateCode"));
        if (values.get("TransType9C") != null) {
            putHex(0x9C, values.get("TransType9C"));
        } else if (values.get("TransType") != null) {
            putHex(0x9C, String.format("%02d", Integer.parseInt(values.get("TransType"))));
        }
        if (values.get("TermId") != null) {
            tlv.put(0x9F1C, values.get("TermId").getBytes(StandardCharsets.US_ASCII));
        }
        if (values.get("MerchId") != null) {
            tlv.put(0x9F16, values.get("MerchId").getBytes(StandardCharsets.US_ASCII));
        }
        return 0;
    }

    public int setTermConfig(byte[] data) throws RemoteException {
        termConfig = data;
        return 0;
    }

    public int SetInquiry(boolean inquiry) throws RemoteException {
        this.inquiry = inquiry;
        return 0;
    }

    public int setAppOnlineStatus_AMEX(boolean online) throws RemoteException {
        canGoOnline = online;
        return 0;
    }

    // ---- loading ----

    public int addAID(byte[] data) throws RemoteException {
        return addAid("AID", parseRecord(data, data.length));
    }

    public int addAID_MC(byte[] common, int commonLength, byte[] mcData, int mcLength) throws RemoteException {
        Map<String, String> record = parseRecord(common, commonLength);
        record.putAll(parseRecord(mcData, mcLength));
        return addAid("AID_MC", record);
    }

    public int addAID_AMEX(AmexAID aid) throws RemoteException {
        return addAid("AID_AMEX", record(aid.toByteArray()));
    }

    public int addAID_DPAS(DPASAID aid) throws RemoteException {
        return addAid("AID_DPAS", record(aid.toByteArray()));
    }

    public int addAID_JCB(JSpeedyAID aid) throws RemoteException {
        return addAid("AID_JCB", record(aid.toByteArray()));
    }

    public int addAID_MIR(MirAID aid) throws RemoteException {
        return addAid("AID_MIR", record(aid.toByteArray()));
    }

    public int addAID_PURE(PureAID aid) throws RemoteException {
        return addAid("AID_PURE", record(aid.toByteArray()));
    }

    public int addAID_RuPay(RuPayAID aid) throws RemoteException {
        return addAid("AID_RUPAY", record(aid.toByteArray()));
    }

    public int addCAPK(byte[] data) throws RemoteException {
        return addCapk("CAPK", parseRecord(data, data.length));
    }

    public int addCAPK_AMEX(AmexCAPK capk) throws RemoteException {
        return addCapk("CAPK_AMEX", record(capk.toByteArray()));
    }

    public int addCAPK_DPAS(DPASCapk capk) throws RemoteException {
        return addCapk("CAPK_DPAS", record(capk.toByteArray()));
    }

    public int addCAPK_JCB(JSpeedyCAPK capk) throws RemoteException {
        return addCapk("CAPK_JCB", record(capk.toByteArray()));
    }

    public int addCAPK_MIR(MirCAPK capk) throws RemoteException {
        return addCapk("CAPK_MIR", record(capk.toByteArray()));
    }

    public int addCAPK_PURE(PureCapk capk) throws RemoteException {
        return addCapk("CAPK_PURE", record(capk.toByteArray()));
    }

    public int addCAPK_RuPay(RuPayCAPK capk) throws RemoteException {
        return addCapk("CAPK_RUPAY", record(capk.toByteArray()));
    }

    public int addDRL(byte[] data, int length) throws RemoteException {
        return add("DRL", parseRecord(data, length));
    }

    public int addDRL_AMEX(AmexDRL drl) throws RemoteException {
        return add("DRL_AMEX", record(drl.toByteArray()));
    }

    public int setTermParam_AMEX(AmexTermParam termParam) throws RemoteException {
        return add("TERM_AMEX", record(termParam.toByteArray()));
    }

    public int setTermParam_DPAS(DPASTermParam termParam) throws RemoteException {
        return add("TERM_DPAS", record(termParam.toByteArray()));
    }

    public int setTermParam_PURE(PureTermParam termParam) throws RemoteException {
        return add("TERM_PURE", record(termParam.toByteArray()));
    }

    public int addExceptPAN(byte[] pan, int length, int cardSequence) throws RemoteException {
        if (length <= 0) {
            return -1;
        }
        exceptionPans.add(new String(pan, 0, length, StandardCharsets.US_ASCII));
        return 0;
    }

    public int addExceptPAN_AMEX(AmexExceptPAN pan) throws RemoteException {
        return add("EXCEPT_AMEX", record(pan.toByteArray()));
    }

    public int addException_JCB(JSpeedyException pan) throws RemoteException {
        return add("EXCEPT_JCB", record(pan.toByteArray()));
    }

    public int addException_RuPay(RuPayException pan) throws RemoteException {
        return add("EXCEPT_RUPAY", record(pan.toByteArray()));
    }

    public int addIPKRevoke(byte[] rid, int index, byte[] certificateSerial) throws RemoteException {
        if (rid == null || rid.length != 5 || certificateSerial == null || certificateSerial.length != 3) {
            return -1;
        }
        revocations.add(bytesToHex(rid) + String.format("%02X", index) + bytesToHex(certificateSerial));
        return 0;
    }

    public int addRemovedCAPK_AMEX(AmexCAPKRevoke revoke) throws RemoteException {
        return add("REVOKE_AMEX", record(revoke.toByteArray()));
    }

    public int addRemovedCAPK_DPAS(DPASCAPKRevoke revoke) throws RemoteException {
        return add("REVOKE_DPAS", record(revoke.toByteArray()));
    }

    public int addRemovedCAPK_MIR(MirCAPKRevoke revoke) throws RemoteException {
        return add("REVOKE_MIR", record(revoke.toByteArray()));
    }

    public int addRevoke_JCB(JSpeedyRevoke revoke) throws RemoteException {
        return add("REVOKE_JCB", record(revoke.toByteArray()));
    }

    public int addRevoke_RuPay(RuPayRevoke revoke) throws RemoteException {
        return add("REVOKE_RUPAY", record(revoke.toByteArray()));
    }

    public int delAllAID() throws RemoteException {
        loaded.keySet().removeIf(kind -> kind.startsWith("AID"));
        return 0;
    }

    public int delAllCAPK() throws RemoteException {
        loaded.keySet().removeIf(kind -> kind.startsWith("CAPK"));
        return 0;
    }

    public int delAllDRL() throws RemoteException {
        loaded.keySet().removeIf(kind -> kind.startsWith("DRL"));
        return 0;
    }

    public int delAllPID() throws RemoteException {
        return delAllDRL();
    }

    public int delExceptPANAll() throws RemoteException {
        exceptionPans.clear();
        loaded.keySet().removeIf(kind -> kind.startsWith("EXCEPT"));
        return 0;
    }

    public int delIPKRevokeAll() throws RemoteException {
        revocations.clear();
        loaded.keySet().removeIf(kind -> kind.startsWith("REVOKE"));
        return 0;
    }

    // ---- TLV access ----

    public int getTLV(int tag, byte[] outData, int[] outLength) throws RemoteException {
        byte[] value = tlv.get(tag);
        if (value == null) {
            outLength[0] = 0;
            return -1;
        }
        System.arraycopy(value, 0, outData, 0, value.length);
        outLength[0] = value.length;
        return 0;
    }

    public int setTLV(int tag, byte[] value) throws RemoteException {
        tlv.put(tag, value.clone());
        return 0;
    }

    public int loadData_MC(byte[] data, int length) throws RemoteException {
        tlv.putAll(parseTlv(Arrays.copyOf(data, length)));
        return 0;
    }

    public int getCoreTLVMessage(byte[] outData, int[] outLength) throws RemoteException {
        return copyOut(packTlv(tlv), outData, outLength);
    }

    public int getOutCome(byte[] outData, int[] outLength) throws RemoteException {
        return copyOut(outcome, outData, outLength);
    }

    /** Byte 0 the number of script results, byte 1 their length, then 5 bytes per script. */
    public int getScriptResult(byte[] outData, int[] outLength) throws RemoteException {
        byte[] data = new byte[2 + scriptResults.length];
        data[0] = (byte) (scriptResults.length / 5);
        data[1] = (byte) scriptResults.length;
        System.arraycopy(scriptResults, 0, data, 2, scriptResults.length);
        copyOut(data, outData, outLength);
        return scriptResults.length == 0 ? -1 : 0;
    }

    /** Track 1 (tag 56) or track 2 (tag 57) as text, track 2 in its hex digits without pad F. */
    public int getMagTrackData_MC(int track, byte[] outData, int[] outLength) throws RemoteException {
        byte[] value = tlv.get(track == 1 ? 0x56 : 0x57);
        if (value == null) {
            outLength[0] = 0;
            return -1;
        }
        byte[] text = track == 1 ? value
                : bytesToHex(value).replace("F", "").getBytes(StandardCharsets.US_ASCII);
        return copyOut(text, outData, outLength);
    }

    public int getPath() throws RemoteException {
        return path;
    }

    // ---- transaction ----

    public int preProcessForContactless(ICallbackListener listener) throws RemoteException {
        // This only reports whether setParam has stored anything, whereas EMV entry-point
        // pre-processing compares the amount with the reader limits and sets the terminal
        // transaction qualifiers.
        return param.isEmpty() ? -1 : 0;
    }

    /**
     * Selects the card's application among the loaded AIDs (type 1 contact, 2 contactless), asks
     * the caller to choose when several match, then asks for the amount.
     */
    public int appSel(int type, int transNumber, ICallbackListener listener) throws RemoteException {
        contactless = type == 2;
        path = contactless ? cardPath : 0;
        if (cardRecords == null || cardRecords.get(0x4F) == null) {
            return -1;
        }
        String cardAid = bytesToHex(cardRecords.get(0x4F));
        List<Map<String, String>> candidates = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, String>>> kind : loaded.entrySet()) {
            if (!kind.getKey().startsWith("AID")) {
                continue;
            }
            for (Map<String, String> aid : kind.getValue()) {
                String terminalAid = aidOf(aid);
                boolean fullMatch = !"0".equals(aid.get("SelFlag"));
                if (cardAid.equals(terminalAid) || (!fullMatch && cardAid.startsWith(terminalAid))) {
                    candidates.add(aid);
                }
            }
        }
        if (candidates.isEmpty()) {
            return -2;
        }
        // With one match, that match is taken. With several, they are offered in the order their
        // kinds come out of the loaded HashMap and then in loading order, not by the application
        // priority indicator (87) that EMV selection sorts on. The first reply byte is read as the
        // zero-based choice.
        Map<String, String> chosen = candidates.get(0);
        if (candidates.size() > 1) {
            ByteArrayOutputStream list = new ByteArrayOutputStream();
            list.write(60);
            list.write(1);
            list.write(Integer.parseInt(Integer.toString(candidates.size()), 16));
            for (int i = 0; i < candidates.size(); i++) {
                String name = candidates.get(i).get("AppName") != null ? candidates.get(i).get("AppName") : aidOf(candidates.get(i));
                byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
                list.write(nameBytes, 0, nameBytes.length);
                if (i < candidates.size() - 1) {
                    list.write(0x00);
                    list.write(0x0A);
                }
            }
            byte[] reply = new byte[16];
            listener.emvCoreCallback(CALLBACK_NOTIFY, list.toByteArray(), reply, new int[1]);
            int index = reply[0] & 0xFF;
            if (index >= candidates.size()) {
                return -1;
            }
            chosen = candidates.get(index);
        }
        selectedAid = chosen;
        tlv.put(0x9F06, hexToBytes(aidOf(chosen)));
        tlv.put(0x4F, cardRecords.get(0x4F));
        if (cardRecords.get(0x50) != null) {
            tlv.put(0x50, cardRecords.get(0x50));
        }
        putHex(0x9F09, chosen.get("Version"));
        tlv.put(0x9F41, hexToBytes(String.format("%08d", transNumber)));

        byte[] amountReply = new byte[64];
        int[] amountLength = new int[1];
        listener.emvCoreCallback(CALLBACK_AMOUNT, new byte[0], amountReply, amountLength);
        String amount = new String(amountReply, 0, amountLength[0], StandardCharsets.US_ASCII).trim();
        if (!amount.matches("\\d{1,12}")) {
            return -1;
        }
        tlv.put(0x9F02, hexToBytes(String.format("%012d", Long.parseLong(amount))));
        tlv.put(0x9F03, new byte[6]);
        return 0;
    }

    /** Reads the card's records; a PAN on the exception list is marked in the TVR. */
    public int readAppData(ICallbackListener listener) throws RemoteException {
        if (selectedAid == null) {
            return -1;
        }
        for (Map.Entry<Integer, byte[]> record : cardRecords.entrySet()) {
            tlv.put(record.getKey(), record.getValue());
        }
        byte[] pan = tlv.get(0x5A);
        if (pan == null) {
            return -1;
        }
        if (exceptionPans.contains(bytesToHex(pan).replace("F", ""))) {
            tlv.get(0x95)[0] |= 0x10;
        }
        return 0;
    }

    /**
     * Offline data authentication: needs the CA key of the card's RID and index (8F) and a key
     * not revoked; -24 when it fails (marked in the TVR).
     */
    public int cardAuth() throws RemoteException {
        // Only checks that a CA key with the card's RID (the first five bytes of 4F) and index is
        // loaded and not revoked. No certificate or signature is recovered or verified, as EMV
        // offline data authentication would do. A revocation matches on RID and index alone, so
        // any revoked certificate serial under that key fails the check.
        byte[] index = tlv.get(0x8F);
        byte[] aid = tlv.get(0x4F);
        if (index == null || aid == null) {
            tlv.get(0x95)[0] |= (byte) 0x80;
            return -1;
        }
        String rid = bytesToHex(aid).substring(0, 10);
        String keyIndex = bytesToHex(index);
        boolean found = false;
        for (Map.Entry<String, List<Map<String, String>>> kind : loaded.entrySet()) {
            if (!kind.getKey().startsWith("CAPK")) {
                continue;
            }
            for (Map<String, String> capk : kind.getValue()) {
                if (rid.equalsIgnoreCase(valueOf(capk, "RID", "Rid")) && keyIndex.equalsIgnoreCase(capk.get("KeyID"))) {
                    found = true;
                }
            }
        }
        for (String revoked : revocations) {
            if (revoked.startsWith(rid + keyIndex)) {
                found = false;
            }
        }
        tlv.get(0x9B)[0] |= (byte) 0x80;
        if (!found) {
            tlv.get(0x95)[0] |= 0x40;
            return -24;
        }
        return 0;
    }

    public int cardAuthListener(ICallbackListener listener) throws RemoteException {
        return cardAuth();
    }

    /** Blocking contact processing: CVM, risk management, action analysis, online through the callback. */
    public int procContactTrans(ICallbackListener listener) throws RemoteException {
        return process(listener, true, true);
    }

    public int procContactlessTrans(ICallbackListener listener) throws RemoteException {
        return process(listener, true, true);
    }

    public int procCLTrans_AMEX(ICallbackListener listener) throws RemoteException {
        return process(listener, true, true);
    }

    public int procCLTrans_DPAS(ICallbackListener listener) throws RemoteException {
        return process(listener, true, true);
    }

    public int procCLTrans_JCB(ICallbackListener listener) throws RemoteException {
        return process(listener, true, true);
    }

    public int procCLTrans_MIR(ICallbackListener listener) throws RemoteException {
        return process(listener, true, true);
    }

    public int procCLTrans_PURE(ICallbackListener listener) throws RemoteException {
        return process(listener, true, true);
    }

    public int procCLTrans_RuPay(ICallbackListener listener) throws RemoteException {
        return process(listener, true, true);
    }

    /** Non-blocking: returns 0x75 when the card asks to go online, 0 when completed offline. */
    public int procContactTransNoBlock(ICallbackListener listener) throws RemoteException {
        return process(listener, true, false);
    }

    public int procContactlessTransNoBlock(ICallbackListener listener) throws RemoteException {
        return process(listener, true, false);
    }

    public int procContactlessTransNoBlock_AMEX(ICallbackListener listener) throws RemoteException {
        return process(listener, true, false);
    }

    public int procContactlessTransNoBlock_DPAS(ICallbackListener listener) throws RemoteException {
        return process(listener, true, false);
    }

    public int procContactlessTransNoBlock_MIR(ICallbackListener listener) throws RemoteException {
        return process(listener, true, false);
    }

    public int procContactlessTransNoBlock_PURE(ICallbackListener listener) throws RemoteException {
        return process(listener, true, false);
    }

    public int procContectlessTransNoBlock_JCB(ICallbackListener listener) throws RemoteException {
        return process(listener, true, false);
    }

    public int procContectlessTransNoBlock_RuPay(ICallbackListener listener) throws RemoteException {
        return process(listener, true, false);
    }

    /** Stops before the CVM and hands out the card's CVM list (8E) as TLV. */
    public int procContactTransNoCVM(byte[] outData, int[] outLength, ICallbackListener listener) throws RemoteException {
        byte[] cvmList = tlv.get(0x8E);
        Map<Integer, byte[]> data = new LinkedHashMap<>();
        if (cvmList != null) {
            data.put(0x8E, cvmList);
        }
        return copyOut(packTlv(data), outData, outLength);
    }

    /** Takes the CVM results (95, 9F34, 9B as TLV) the caller worked out, then goes on like NoBlock. */
    public int procContactTransCVMResults(int length, byte[] data, ICallbackListener listener) throws RemoteException {
        tlv.putAll(parseTlv(Arrays.copyOf(data, length)));
        return process(listener, false, false);
    }

    /** Offline only: a card asking to go online ends as "unable to go online". */
    public int procContactTransNoCVMNoOnline() throws RemoteException {
        int result = process(null, false, false);
        return result == ONLINE_REQUEST ? complete(1, "Z3", null, null, null) : result;
    }

    public int procContectlessTransNoCVMNoOnline_AMEX() throws RemoteException {
        return procContactTransNoCVMNoOnline();
    }

    public int procContectlessTransNoCVMNoOnline_MIR() throws RemoteException {
        return procContactTransNoCVMNoOnline();
    }

    public int procContectlessTransNoCVMNoOnline_RuPay() throws RemoteException {
        return procContactTransNoCVMNoOnline();
    }

    public int procContactTransOnlineResults(OnlineResults results, ICallbackListener listener) throws RemoteException {
        return completeOnline(results);
    }

    public int procContactlessTransOnlineResults(OnlineResults results, ICallbackListener listener) throws RemoteException {
        return completeOnline(results);
    }

    public int procContactlessTransOnlineResults_AMEX(OnlineResults results, ICallbackListener listener) throws RemoteException {
        return completeOnline(results);
    }

    public int procContactlessTransOnlineResults_DPAS(OnlineResults results, ICallbackListener listener) throws RemoteException {
        return completeOnline(results);
    }

    public int procContactlessTransOnlineResults_MIR(OnlineResults results, ICallbackListener listener) throws RemoteException {
        return completeOnline(results);
    }

    public int procContactlessTransOnlineResults_PURE(OnlineResults results, ICallbackListener listener) throws RemoteException {
        return completeOnline(results);
    }

    public int processingCLOnlineResults_JCB(OnlineResults results, ICallbackListener listener) throws RemoteException {
        return completeOnline(results);
    }

    public int processingCLOnlineResults_RuPay(OnlineResults results, ICallbackListener listener) throws RemoteException {
        return completeOnline(results);
    }

    /**
     * Card holder verification (when asked), terminal risk management and terminal action
     * analysis. blocking: an online request is sent through CALLBACK_ONLINE and completed here;
     * otherwise 0x75 is returned and the online results complete it.
     */
    private int process(ICallbackListener listener, boolean verifyCardholder, boolean blocking) throws RemoteException {
        // No processing restrictions are applied here. Expiry (5F24), effective date and
        // application usage control go unchecked, although EMV checks them before risk management.
        if (selectedAid == null || tlv.get(0x5A) == null) {
            return -1;
        }
        byte[] tvr = tlv.get(0x95);
        long amount = Long.parseLong(bytesToHex(tlv.get(0x9F02)));
        if (contactless) {
            long transLimit = limit("CL_TransLimit", "TransLimit", "ClTransLimit");
            if (transLimit >= 0 && amount > transLimit) {
                return -1;
            }
        }
        if (verifyCardholder && listener != null) {
            int cvm = verifyCardholder(listener, amount);
            if (cvm != 0) {
                return cvm;
            }
        }
        // Terminal risk management: floor limit
        long floorLimit = contactless ? limit("CL_FloorLimit", "FloorLimit", "ClFloorLimit") : limit("FloorLimit");
        if (floorLimit >= 0 && amount > floorLimit) {
            tvr[3] |= (byte) 0x80;
        }
        tlv.get(0x9B)[0] |= 0x08;
        tlv.put(0x9F37, random(4));
        tlv.put(0x9F36, cardRecords.get(0x9F36) != null ? cardRecords.get(0x9F36) : new byte[]{0, 1});

        // Terminal action analysis: denial, then online
        byte cid;
        if (matches(tvr, "TACDenial", 0x9F0E)) {
            cid = CID_AAC;
        } else if (matches(tvr, "TACOnline", 0x9F0F) || "1".equals(param.get("ForceOnline"))) {
            cid = CID_ARQC;
        } else {
            cid = CID_TC;
        }
        generateAc(cid);
        if (cid == CID_TC) {
            tlv.put(0x8A, "Y1".getBytes(StandardCharsets.US_ASCII));
            outcome(true);
            return 0;
        }
        if (cid == CID_AAC) {
            tlv.put(0x8A, "Z1".getBytes(StandardCharsets.US_ASCII));
            outcome(false);
            return 0;
        }
        if (!blocking) {
            outcome = packTlv(singleTag(0xDF8129, new byte[]{0x30, 0, 0, 0, 0, 0, 0, 0}));
            return ONLINE_REQUEST;
        }
        if (!canGoOnline || listener == null) {
            return complete(1, "Z3", null, null, null);
        }
        byte[] reply = new byte[1024];
        int[] replyLength = new int[1];
        listener.emvCoreCallback(CALLBACK_ONLINE, new byte[0], reply, replyLength);
        // status, 2 bytes response code, then length-prefixed DE38, tag 91 data and scripts
        byte[] data = Arrays.copyOf(reply, replyLength[0]);
        if (data.length < 3) {
            return complete(1, "Z3", null, null, null);
        }
        int offset = 3;
        byte[] authCode = null;
        byte[] issuerAuth = null;
        byte[] scripts = null;
        if (offset < data.length) {
            authCode = Arrays.copyOfRange(data, offset + 1, offset + 1 + data[offset]);
            offset += 1 + data[offset];
        }
        if (offset < data.length) {
            issuerAuth = Arrays.copyOfRange(data, offset + 1, offset + 1 + data[offset]);
            offset += 1 + data[offset];
        }
        if (offset < data.length) {
            scripts = Arrays.copyOfRange(data, offset + 1, offset + 1 + (data[offset] & 0xFF));
        }
        String responseCode = data[1] == 0 ? null : new String(data, 1, 2, StandardCharsets.US_ASCII);
        return complete(data[0], responseCode, authCode, issuerAuth, scripts);
    }

    private int completeOnline(OnlineResults results) {
        String status = results.getExecuteResult();
        String responseCode = results.getAuthorizationResponseCode();
        String authCode = results.getAuthorizationIDResponse();
        String issuerAuth = results.getAuthorizationData();
        String scripts = results.getScript();
        return complete(status == null || status.isEmpty() ? 1 : Integer.parseInt(status, 16),
                responseCode == null || responseCode.isEmpty() ? null
                        : new String(hexToBytes(responseCode), StandardCharsets.US_ASCII),
                authCode == null || authCode.isEmpty() ? null : hexToBytes(authCode),
                issuerAuth == null || issuerAuth.isEmpty() ? null : hexToBytes(issuerAuth),
                scripts == null || scripts.isEmpty() ? null : hexToBytes(scripts));
    }

    /**
     * Completion after the online step. Status 0 is approved by the host; 1 is no answer (the
     * default action codes decide, with response code Z3); any other status is a host decline.
     */
    private int complete(int status, String responseCode, byte[] authCode, byte[] issuerAuth, byte[] scripts) {
        // Tag 91 is stored and marked as performed in the TSI without any check against the card,
        // whereas in EMV the card itself verifies the issuer authentication data.
        if (issuerAuth != null && issuerAuth.length > 0) {
            tlv.put(0x91, issuerAuth);
            tlv.get(0x9B)[0] |= 0x10;
        }
        if (authCode != null && authCode.length > 0) {
            tlv.put(0x89, authCode);
        }
        // Each top-level 71 or 72 script is reported as result byte 20 with its 9F18 identifier
        // (four zero bytes when absent), and none of its commands is sent to a card, unlike an EMV
        // kernel, which runs them and reports the real outcome. parseTlv keeps one value per tag,
        // so two scripts with the same tag yield a single result.
        if (scripts != null && scripts.length > 0) {
            ByteArrayOutputStream results = new ByteArrayOutputStream();
            for (Map.Entry<Integer, byte[]> script : parseTlv(scripts).entrySet()) {
                if (script.getKey() == 0x71 || script.getKey() == 0x72) {
                    byte[] id = parseTlv(script.getValue()).get(0x9F18);
                    results.write(0x20);
                    results.write(id != null && id.length == 4 ? id : new byte[4], 0, 4);
                }
            }
            scriptResults = results.toByteArray();
            tlv.get(0x9B)[0] |= 0x04;
        }
        boolean approved;
        if (status == 1) {
            tlv.put(0x8A, "Z3".getBytes(StandardCharsets.US_ASCII));
            approved = !matches(tlv.get(0x95), "TACDefault", 0x9F0D);
        } else {
            tlv.put(0x8A, (responseCode == null ? "  " : responseCode).getBytes(StandardCharsets.US_ASCII));
            approved = status == 0;
        }
        generateAc(approved ? CID_TC : CID_AAC);
        outcome(approved);
        return 0;
    }

    /** The card's first CVM rule: enciphered online PIN (02) runs the PIN pad through CALLBACK_PIN. */
    private int verifyCardholder(ICallbackListener listener, long amount) throws RemoteException {
        byte[] cvmList = tlv.get(0x8E);
        if (contactless) {
            long cvmLimit = limit("CL_CVMLimit", "CvmReqLimit", "ClCVMLimit");
            if (cvmLimit < 0 || amount <= cvmLimit) {
                tlv.put(0x9F34, new byte[]{0x1F, 0x00, 0x02});
                return 0;
            }
        }
        if (cvmList == null || cvmList.length < 10) {
            tlv.put(0x9F34, new byte[]{0x3F, 0x00, 0x01});
            tlv.get(0x95)[0] |= 0x20;
            return 0;
        }
        // Only the first rule is used (bytes 8 and 9, after the two 4-byte amounts), and its
        // condition byte is only copied into 9F34. EMV CVM processing instead walks the rules in
        // order, testing each condition and the bit that moves on to the next rule when one fails.
        // Codes other than 02 and 1E are recorded with result 02 without being performed, and the
        // PIN callbacks' replies are never read.
        byte code = (byte) (cvmList[8] & 0x3F);
        byte condition = cvmList[9];
        if (code == 0x02) {
            byte[] pan = bytesToHex(tlv.get(0x5A)).replace("F", "").getBytes(StandardCharsets.US_ASCII);
            byte[] prepare = new byte[14];
            prepare[0] = 0x01;
            prepare[1] = 0x01;
            System.arraycopy(pan, Math.max(0, pan.length - 10), prepare, 4, Math.min(10, pan.length));
            listener.emvCoreCallback(CALLBACK_PIN, prepare, new byte[128], new int[1]);
            listener.emvCoreCallback(CALLBACK_PIN, new byte[]{0x03, 0x01}, new byte[16], new int[1]);
            tlv.put(0x9F34, new byte[]{0x02, condition, 0x00});
            tlv.get(0x95)[2] |= 0x04;
        } else if (code == 0x1E) {
            tlv.put(0x9F34, new byte[]{0x1E, condition, 0x00});
        } else {
            tlv.put(0x9F34, new byte[]{code, condition, 0x02});
        }
        tlv.get(0x9B)[0] |= 0x40;
        return 0;
    }

    /** True when the TVR has a bit that the AID's action code or the card's issuer code sets. */
    private boolean matches(byte[] tvr, String terminalCode, int issuerTag) {
        byte[] tac = hexToBytes(padded(valueOf(selectedAid, terminalCode, terminalCode.replace("TAC", "Tac")
                .replace("Denial", "Decline"))));
        byte[] iac = cardRecords.get(issuerTag) != null ? cardRecords.get(issuerTag) : new byte[5];
        for (int i = 0; i < 5; i++) {
            if ((tvr[i] & (tac[i] | (i < iac.length ? iac[i] : 0))) != 0) {
                return true;
            }
        }
        return false;
    }

    private void generateAc(byte cid) {
        tlv.put(0x9F27, new byte[]{cid});
        try {
            // The cryptogram is the first 8 bytes of a SHA-256 digest of amount, PAN,
            // unpredictable number and CID, where in EMV the card computes 9F26 with its own key
            // in answer to GENERATE AC. If one of those tags is missing, update throws and the
            // catch leaves eight zero bytes.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(tlv.get(0x9F02));
            digest.update(tlv.get(0x5A));
            digest.update(tlv.get(0x9F37));
            digest.update(cid);
            tlv.put(0x9F26, Arrays.copyOf(digest.digest(), 8));
        } catch (Exception e) {
            tlv.put(0x9F26, new byte[8]);
        }
    }

    private void outcome(boolean approved) {
        Map<Integer, byte[]> data = new LinkedHashMap<>();
        data.put(0xDF8129, new byte[]{(byte) (approved ? 0x10 : 0x20), 0, 0, 0, 0, 0, 0, 0});
        data.put(0xDF8116, new byte[]{(byte) (approved ? 0x03 : 0x07), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        outcome = packTlv(data);
    }

    private long limit(String... names) {
        for (String name : names) {
            String value = selectedAid.get(name);
            if (value != null && value.matches("\\d+")) {
                return Long.parseLong(value);
            }
        }
        return -1;
    }

    // ---- loading helpers ----

    private int addAid(String kind, Map<String, String> record) {
        String aid = aidOf(record);
        if (aid == null || !aid.matches("([0-9A-Fa-f]{2}){5,16}")) {
            return -1;
        }
        record.put("AID", aid.toUpperCase());
        removeWhere(kind, "AID", aid.toUpperCase());
        return add(kind, record);
    }

    /** A CA key needs RID (5 bytes), index and modulus; a given check sum must be its SHA-1. */
    private int addCapk(String kind, Map<String, String> record) {
        String rid = valueOf(record, "RID", "Rid");
        String index = record.get("KeyID");
        String modulus = record.get("Modul");
        String exponent = record.get("Exponent");
        if (rid == null || !rid.matches("[0-9A-Fa-f]{10}") || index == null || modulus == null
                || !modulus.matches("([0-9A-Fa-f]{2})+")) {
            return -1;
        }
        String checkSum = record.get("CheckSum");
        if (checkSum != null && !checkSum.isEmpty()) {
            try {
                byte[] hash = MessageDigest.getInstance("SHA-1").digest(hexToBytes(rid + index + modulus
                        + (exponent == null ? "" : exponent)));
                if (!bytesToHex(hash).equalsIgnoreCase(checkSum)) {
                    return -2;
                }
            } catch (Exception e) {
                return -1;
            }
        }
        removeWhere(kind, "KeyID", index, rid);
        return add(kind, record);
    }

    /** Loading an AID or a CA key again replaces the one loaded before. */
    private void removeWhere(String kind, String name, String value, String... rid) {
        List<Map<String, String>> list = loaded.get(kind);
        if (list == null) {
            return;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            Map<String, String> old = list.get(i);
            if (value.equalsIgnoreCase(old.get(name))
                    && (rid.length == 0 || rid[0].equalsIgnoreCase(valueOf(old, "RID", "Rid")))) {
                list.remove(i);
            }
        }
    }

    private int add(String kind, Map<String, String> record) {
        if (record.isEmpty()) {
            return -1;
        }
        List<Map<String, String>> list = loaded.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            loaded.put(kind, list);
        }
        list.add(record);
        return 0;
    }

    private static String aidOf(Map<String, String> record) {
        return valueOf(record, "AID", "Aid");
    }

    private static String valueOf(Map<String, String> record, String... names) {
        for (String name : names) {
            if (record.get(name) != null) {
                return record.get(name);
            }
        }
        return null;
    }

    private static Map<String, String> record(byte[] data) {
        return parseRecord(data, data.length);
    }

    /** The "name=value" lines that the stand-in records' toByteArray writes. */
    private static Map<String, String> parseRecord(byte[] data, int length) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String line : new String(data, 0, length, StandardCharsets.UTF_8).split("\n")) {
            int equals = line.indexOf('=');
            if (equals > 0) {
                values.put(line.substring(0, equals), line.substring(equals + 1));
            }
        }
        return values;
    }

    // ---- TLV helpers ----

    private void putHex(int tag, String hex) {
        if (hex != null && hex.matches("([0-9A-Fa-f]{2})+")) {
            tlv.put(tag, hexToBytes(hex));
        }
    }

    private static String padded(String hex) {
        String value = hex == null ? "" : hex;
        while (value.length() < 10) {
            value += "0";
        }
        return value.substring(0, 10);
    }

    private static Map<Integer, byte[]> singleTag(int tag, byte[] value) {
        Map<Integer, byte[]> data = new HashMap<>();
        data.put(tag, value);
        return data;
    }

    static Map<Integer, byte[]> parseTlv(byte[] data) {
        Map<Integer, byte[]> values = new LinkedHashMap<>();
        int offset = 0;
        while (offset < data.length) {
            int tag = data[offset++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                do {
                    tag = (tag << 8) | (data[offset] & 0xFF);
                } while ((data[offset++] & 0x80) != 0);
            }
            int length = data[offset++] & 0xFF;
            if (length > 0x80) {
                int count = length & 0x7F;
                length = 0;
                for (int i = 0; i < count; i++) {
                    length = (length << 8) | (data[offset++] & 0xFF);
                }
            }
            values.put(tag, Arrays.copyOfRange(data, offset, offset + length));
            offset += length;
        }
        return values;
    }

    static byte[] packTlv(Map<Integer, byte[]> values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> entry : values.entrySet()) {
            byte[] tag = hexToBytes(Integer.toHexString(entry.getKey()).length() % 2 == 0
                    ? Integer.toHexString(entry.getKey()) : "0" + Integer.toHexString(entry.getKey()));
            byte[] value = entry.getValue();
            out.write(tag, 0, tag.length);
            if (value.length > 0x7F) {
                out.write(0x81);
            }
            out.write(value.length);
            out.write(value, 0, value.length);
        }
        return out.toByteArray();
    }

    private static int copyOut(byte[] data, byte[] outData, int[] outLength) {
        int length = Math.min(data.length, outData.length);
        System.arraycopy(data, 0, outData, 0, length);
        outLength[0] = length;
        return 0;
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    static String bytesToHex(byte[] bytes) {
        return jalrarix.sdk4.libbasebinder.HEX.bytesToHex(bytes);
    }

    static byte[] hexToBytes(String hex) {
        return jalrarix.sdk4.libbasebinder.HEX.hexToBytes(hex);
    }
}
