/*
 * Runs the EMV process end to end under Robolectric against a card set through EmvCore.setCard.
 * setUp starts the SDK and kernel and loads one AID and one CA public key. Each test then sets the
 * card's TLV data and path, runs contactTrans or contactTransLess with the transaction() bean and
 * the process() callbacks, and checks the result code, tag values read from TransResult and the
 * outcome message. process() records callback names in calls so the order of UI steps can be
 * compared, and its processOnline answers with hostResponseCode.
 */
package com.ixritec.emvprocess;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.test.core.app.ApplicationProvider;

import com.ixritec.emvprocess.bean.AIDData;
import com.ixritec.emvprocess.bean.BaseAIDData;
import com.ixritec.emvprocess.bean.CAPKData;
import com.ixritec.emvprocess.bean.CLPayPassAIDData;
import com.ixritec.emvprocess.bean.CVMItem;
import com.ixritec.emvprocess.bean.OnlineResult;
import com.ixritec.emvprocess.bean.PINSetting;
import com.ixritec.emvprocess.bean.PinPadConfig;
import com.ixritec.emvprocess.bean.TerminalSetting;
import com.ixritec.emvprocess.bean.TransInfoBean;
import com.ixritec.emvprocess.interfaces.ProcessInterface;
import com.ixritec.emvprocess.tlv.TlvUtil;
import com.ixritec.emvprocess.utils.ByteUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import sdk4.jalrarix.libemvbinder.EmvCore;

@RunWith(RobolectricTestRunner.class)
public class EmvProcessTest {
    // A Visa-like card: AID, label, PAN, track 2, expiry, PSN, AIP, CVM list (online PIN first),
    // CA key index 92, IACs (default, denial, online) and ATC.
    private static final String CARD = "4F07A0000000031010" + "500B5649534120435245444954"
            + "5A084761739001010010" + "57134761739001010010D30122011143804400000F" + "5F2403301231"
            + "5F340101" + "82023C00" + "8E0C000000000000000042031F03" + "8F0192"
            + "9F0D050000000000" + "9F0E050000000000" + "9F0F050000000000" + "9F36020001";

    /**
     * The resumed activity is handed to TerminalSetting and to each transaction run.
     */
    private Activity activity;
    /**
     * JUnit makes a new test instance for each test method, so every test starts with an empty
     * list; the contactless test clears it itself before its second run.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Returned as DE39 by processOnline: "00" by default, "05" in the decline test, and read back
     * through tag 8A.
     */
    private String hostResponseCode = "00";

    @Before
    public void setUp() {
        // setup() drives the activity through its lifecycle, so the transaction gets a live
        // activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKInstance.initSDK(ApplicationProvider.getApplicationContext());
        // Each setup call is asserted to return 0, so a failing init stops the test here rather
        // than inside a transaction.
        assertEquals(0, LibInit.init(false));
        AIDData aid = new AIDData();
        BaseAIDData base = new BaseAIDData();
        // The same AID as the card's tag 4F, so application selection finds this entry.
        base.setAID_9F06("A0000000031010");
        base.setIsFullMatch("0");
        base.setFloorLimit_9F1B("500");
        base.setTACDenial("0010000000");
        base.setTACOnline("DC4004F800");
        base.setTACDefault("DC4000A800");
        aid.setBaseAIDData(base);
        assertEquals(0, KernelInit.addAID(aid));
        CAPKData capk = new CAPKData();
        // RID A000000003 with index 92 matches the card's tag 8F value 92; changing that index
        // names a key that is not loaded.
        capk.setRID("A000000003");
        capk.setPublicKeyIndex("92");
        capk.setPublicKeyAlgorithm("01");
        capk.setPublicKeyHashAlgorithm("01");
        capk.setPublicKeyModulus("996AF56F569187D09293C14810450ED8EE3357397B18A2458EFAA92DA3B6DF6514EC060195318FD4");
        capk.setPublicKeyExponent("03");
        capk.setPublicKeyExpiredDate("20301231");
        assertEquals(0, KernelInit.addCAPK(capk));
    }

    @Test
    public void contactTransactionGoesOnlineAndIsApproved() {
        // PATH_PBOC is the contact path; the contactless test uses PATH_QPBOC.
        EmvCore.setCard(TransResult.PATH_PBOC, CARD);
        assertEquals(0, TransProcess.getInstance().contactTrans(activity, transaction(), process()));

        // application selection and amount came first, then PAN, PIN pad (online PIN from the CVM list) and online
        assertEquals(Arrays.asList("displayPan 4761739001010010", "displayPINPAD", "pinPadResult 1", "processOnline"), calls);
        // In EMV, 9F27 value 40 marks a TC (approval) cryptogram and 00 an AAC (decline).
        assertEquals("40", TransResult.getTagValue(0x9F27));
        // Tag 8A is compared with the str2HexStr form of the host code, not with the plain text
        // "00".
        assertEquals(ByteUtil.str2HexStr("00"), TransResult.getTagValue(0x8A));
        // The transaction amount "1000" appears left-padded with zeros to 12 digits.
        assertEquals("000000001000", TransResult.getTagValue(0x9F02));
        assertEquals("APPROVED", TransResult.getOutCome().getDF8129_Msg());
    }

    @Test
    public void hostDeclineEndsWithApplicationCryptogramDeclined() {
        // Set before the run so that processOnline answers with DE39 "05".
        hostResponseCode = "05";
        EmvCore.setCard(TransResult.PATH_PBOC, CARD);
        assertEquals(0, TransProcess.getInstance().contactTrans(activity, transaction(), process()));

        assertEquals("00", TransResult.getTagValue(0x9F27));
        assertEquals(ByteUtil.str2HexStr("05"), TransResult.getTagValue(0x8A));
        assertEquals("DECLINED", TransResult.getOutCome().getDF8129_Msg());
    }

    @Test
    public void contactlessTransactionFollowsTheCardsPath() {
        EmvCore.setCard(TransResult.PATH_QPBOC, CARD);
        assertEquals(0, TransProcess.getInstance().contactTransLess(activity, transaction(), process()));

        // below no contactless CVM limit: no PIN, straight online
        assertEquals(Arrays.asList("displayPan 4761739001010010", "processOnline"), calls);
        assertEquals("40", TransResult.getTagValue(0x9F27));

        // a card whose CA key is not loaded fails card authentication on this path
        calls.clear();
        // Only the CA key index in tag 8F changes, from 92 to 99.
        EmvCore.setCard(TransResult.PATH_QPBOC, CARD.replace("8F0192", "8F0199"));
        // The kernel's error code is compared exactly, so this test breaks if the kernel renumbers
        // its errors.
        assertEquals(67239940, TransProcess.getInstance().contactTransLess(activity, transaction(), process()));
    }

    @Test
    public void kernelRejectsAnInvalidAid() {
        // passes the bean's check (even length, letters and digits) but is no hex AID for the kernel
        AIDData invalid = new AIDData();
        BaseAIDData base = new BaseAIDData();
        // The trailing "XY" is not hex, although the bean's own checks accept the value.
        base.setAID_9F06("A00000000410XY");
        invalid.setBaseAIDData(base);
        // The bean accepts the contactless data (0), so the rejection below comes from the kernel
        // alone.
        assertEquals(0, invalid.setClAIDData(new CLPayPassAIDData()));
        assertEquals(50397185, KernelInit.addAID(invalid));
    }

    @Test
    public void tlvPackAndUnpack() throws Exception {
        // Tag 9F02, length 06, then the six bytes 000000001000.
        assertEquals("9F0206000000001000", ByteUtil.bytes2HexString(TlvUtil.pack(0x9F02, "000000001000")));

        // a READ RECORD response template (70) with PAN, expiry and a long CVM list
        byte[] record = ByteUtil.hexString2Bytes("70215A0847617390010100105F24033012318E0C000000000000000042031F039F0D00");
        Map<String, String> tags = TlvUtil.unPack(record);
        assertEquals("4761739001010010", tags.get("5A"));
        assertEquals("301231", tags.get("5F24"));
        assertEquals("000000000000000042031F03", tags.get("8E"));
        // A zero-length value unpacks to an empty string, not to a missing key.
        assertEquals("", tags.get("9F0D"));

        // two-byte length form
        String longValue = new String(new char[130]).replace("\0", "AB");
        assertEquals(longValue, TlvUtil.unPack(TlvUtil.pack(0x91, longValue)).get("91"));
    }

    private TransInfoBean transaction() {
        // Terminal data the kernel needs for the transaction; currency exponent 02 makes the
        // amount "1000" mean 10.00.
        TerminalSetting setting = new TerminalSetting(activity);
        setting.setMerchantId_9F16("123456789012345");
        setting.setTerminalId_9F1C("12345678");
        setting.setMerchantName("PARKING");
        setting.setTerminalType_9F35("22");
        setting.setTerminalCap_9F33("E0F8C8");
        setting.setExTerminalCap_9F40("6000F0A001");
        setting.setCountryCode_9F1A("0360");
        setting.setTransCurrencyCode_5F2A("0360");
        setting.setTransCurrencyExp("02");
        setting.setReferCurrencyCode_9F3C("0360");
        setting.setReferCurrencyExp_9F3D("02");
        setting.setDisplayOfflinePINRetryTime("0");
        setting.setForceOnline("0");
        setting.setSupportDefaultDDOL("1");
        setting.setSupportDefaultTDOL("1");
        setting.setTTQ_9F66("36000000");
        TransInfoBean transaction = new TransInfoBean();
        transaction.setTerminalSetting(setting);
        transaction.setTransType9C("00");
        // Transaction number 1 in each run, since each test builds its transaction fresh.
        transaction.setTransNumber(1);
        // The same "1000" that setTransAmount returns, which the kernel reports as 9F02
        // 000000001000.
        transaction.transAmount = "1000";
        return transaction;
    }

    private ProcessInterface process() {
        // Records only the callbacks the tests check (multi-AID choice, PAN, PIN pad, PIN result,
        // online); all others give fixed answers.
        return new ProcessInterface() {
            @Override
            public int processMutilAID(String[] aidList) {
                calls.add("processMutilAID");
                return 0;
            }

            @Override
            public String setTransAmount() {
                return "1000";
            }

            @Override
            public void displayPan(String pan) {
                calls.add("displayPan " + pan);
            }

            @Override
            public int interruptibleEMV(String cardInfo) {
                return 0;
            }

            @Override
            public PINSetting ConfigTransTPK() {
                return null;
            }

            @Override
            public OnlineResult processOnline() {
                calls.add("processOnline");
                OnlineResult result = new OnlineResult();
                result.setDE39(hostResponseCode);
                // A fixed approval code goes with every host response, including the decline.
                result.setDE38("A1B2C3");
                return result;
            }

            @Override
            public void processAdvice(byte[] adviceData) {
            }

            @Override
            public void displayOfflinePinVerifyResult() {
            }

            @Override
            public int offLinePinOnFailure(int tryCounter, CountDownLatch latch) {
                // Releases the latch the caller passes before returning, with no prompt shown.
                latch.countDown();
                return 0;
            }

            @Override
            public ArrayList<CVMItem> customCVM() {
                // Null leaves the CVM choice to the card's CVM list, which asks for online PIN
                // first.
                return null;
            }

            @Override
            public void onUIDisplay(int message) {
            }

            @Override
            public void onAmexOutCome(byte[] outcome) {
            }

            @Override
            public void displayPINPAD() {
                calls.add("displayPINPAD");
            }

            @Override
            public PinPadConfig getPINPADButton() {
                // A default PinPadConfig is enough, because no button is ever pressed in these
                // tests.
                return new PinPadConfig();
            }

            @Override
            public void refreshPINPADLayout(byte pinType, byte buttonType, byte bypassFlag, String initialText) {
            }

            @Override
            public void updatePINPAD(byte pinLength) {
            }

            @Override
            public void dismissPINPAD() {
            }

            @Override
            public void pinPadResult(byte pinType, int status, int length, byte[] pinBlock) {
                // Only the PIN type is recorded; status, length and PIN block are not checked.
                calls.add("pinPadResult " + pinType);
            }
        };
    }
}
