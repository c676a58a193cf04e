/*
 * Drives nativeLib through each reader driver index under Robolectric. setUp fills StandInCard
 * with a fixed UID, balance, SAM ATR and serial, records each ShadowMediaPlayer that is created,
 * and registers two service binders before any nativeLib is built. open builds a nativeLib on a
 * worker thread while it idles the main looper, so that main-thread work the construction waits
 * for can run. The Z91 driver also needs startZ91Device to open an MPOS pty and point MposHandler
 * at it first. The tests check card discovery, APDU exchange, beeps, LEDs, serials, secondary SAM
 * slots, an index with no driver, and the bytes of the DESFire commands.
 */
package com.nordador.dudikov.mybanklibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.nordador.mobilecashier.constant.ReadrDrivers;
import com.nordador.organicdrv.utilsLib;
import com.nordador.wiseasylibrary.IxritecDriver;
import com.symevan.mpos.MposHandler;
import com.symevan.mpos.StandInMposDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import standin.StandInCard;
import standin.UsdkService;
import standin.VfiService;

/**
 * The reader path of the prepaid jobs: nativeLib made from a ReadrDrivers name (as CopyDebugCertThread makes it),
 * its native library creating halDriver, and each driver over its terminal's stand-in serving the stand-in card.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeLibTest {
    /**
     * Four-byte card UID, reused as the MPOS card bytes and the NFC mock tag; each driver's
     * find-card result is compared with its hex form.
     */
    private static final byte[] UID = {0x04, 0x5A, 0x21, (byte) 0x9C};
    /**
     * ATR that StandInCard's SAM slot 0 answers; samSlotsWithBit10GoToTheSecondaryDriver expects
     * exactly these bytes back from slot 0x10.
     */
    private static final byte[] SAM_ATR = {0x3B, 0x02, 0x14, 0x50};

    private Activity activity;
    /**
     * Set only by startZ91Device; tearDown treats null as meaning there is no MPOS handler or pty
     * to shut down.
     */
    private StandInMposDevice mpos;
    /** Sounds the phone's own player plays (the NFC driver's beep, and halDriver's without a driver). */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * StandInCard.reset runs first so the values set after it survive. The media info provider
     * gives every source a 100 ms duration with no preparation delay, so shadow players can be
     * prepared and started. The create listener keeps each player so a test can read the latest
     * one's state.
     */
    @Before
    public void setUp() {
        StandInCard.reset();
        StandInCard.uid = UID;
        StandInCard.balance = 50000;
        StandInCard.samAtr[0] = SAM_ATR;
        StandInCard.serial = "SN-READER-7";
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bindService("com.usdk.apiservice", "com.usdk.apiservice", new UsdkService());
        bindService("com.galvoro.smartpos.device_service", "com.galvoro.smartpos.deviceservice", new VfiService());
    }

    /**
     * Only the Z91 path opens a device, so other tests skip this; the handler is destroyed before
     * the device it talks to is closed.
     */
    @After
    public void tearDown() {
        if (mpos != null) {
            MposHandler.getInstance(activity).onDestroy();
            mpos.close();
        }
    }

    /**
     * Makes Robolectric return service to any bindService call whose intent has exactly this
     * action and package; the class part of the ComponentName is arbitrary.
     */
    private void bindService(String action, String servicePackage, IBinder service) {
        Intent intent = new Intent().setAction(action).setPackage(servicePackage);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(servicePackage, "StandIn"), service);
    }

    /** nativeLib for the driver (and slave driver) at these places of ReadrDrivers.names(), looked up by name as
     *  the settings give them, made on its own thread while the main looper runs. */
    private nativeLib open(int driver, Integer slave) throws Exception {
        List<String> names = Arrays.asList(ReadrDrivers.Companion.names());
        String driverName = names.get(driver);
        String slaveName = slave == null ? null : names.get(slave);
        // A null slave selects the two-argument constructor, so the three-argument form never gets
        // a slave index of indexOf(null).
        FutureTask<nativeLib> task = new FutureTask<>(() -> slaveName == null
                ? new nativeLib(activity, names.indexOf(driverName))
                : new nativeLib(activity, names.indexOf(driverName), names.indexOf(slaveName)));
        new Thread(task).start();
        // Polls instead of blocking on get: blocking the test thread would keep the main looper
        // from running posted work the constructor may wait for. The 5 ms sleep keeps the loop
        // from spinning.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Any exception from the constructor comes back wrapped in an ExecutionException.
        return task.get();
    }

    /**
     * Serves the card through an MPOS pty. The card bytes are 0x20 followed by the UID, five bytes
     * in all. Card APDUs and SAM APDUs for slot 0 are forwarded to StandInCard. MposHandler is
     * given the pty path at 230400 baud before open builds the Z91 driver.
     */
    private void startZ91Device() throws Exception {
        mpos = StandInMposDevice.openPty();
        byte[] card = new byte[UID.length + 1];
        card[0] = 0x20;
        System.arraycopy(UID, 0, card, 1, UID.length);
        mpos.card = card;
        mpos.cardApdu = StandInCard::cardApdu;
        mpos.samAtr.put(0, SAM_ATR);
        mpos.samApdu = apdu -> StandInCard.samApdu(0, apdu);
        MposHandler.getInstance(activity).setParameters(mpos.path(), 230400);
    }

    /**
     * Drivers number LEDs differently, so the check accepts any lit entry of StandInCard.leds
     * rather than a fixed index.
     */
    private static boolean anyLedOn() {
        for (boolean led : StandInCard.leds) {
            if (led) return true;
        }
        return false;
    }

    @Test
    public void eachDriverFindsTheStandInCardAndExchangesItsApdus() throws Exception {
        int[] drivers = {halDriver.USE_NFC_NATIVE, halDriver.USE_PAX_ENGGINE, halDriver.USE_Z91_ENGGINE,
                halDriver.USE_Verifone_ENGGINE, halDriver.USE_Ingenico_ENGGINE, halDriver.USE_SunMiP2_ENGGINE,
                halDriver.USE_IXRITEC_ENGGINE, halDriver.USE_Dcard_D8_N};
        // All drivers share one StandInCard, so each iteration reads the balance fresh before its
        // debit.
        for (int driver : drivers) {
            String name = "driver " + driver;
            // The pty must exist and MposHandler must know its path before the Z91 nativeLib is
            // built.
            if (driver == halDriver.USE_Z91_ENGGINE) startZ91Device();
            nativeLib lib = open(driver, null);
            if (driver == halDriver.USE_NFC_NATIVE) {
                // Android hands the tag of the card in the field to the app, which locks it
                lib.setIsoDepJNI(Tag.createMockTag(UID, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0L));
            }

            // The UID is written into a 32-byte buffer with its length in a separate byte; only
            // the first uidLength[0] bytes are compared.
            byte[] uid = new byte[32];
            byte[] uidLength = new byte[1];
            int[] cardType = new int[1];
            assertTrue(name, lib.findCardJNI(100, uid, uidLength, cardType));
            assertEquals(name, utilsLib.ByteArrayToHexString(UID), utilsLib.ByteArrayToHexString(uid, 0, uidLength[0]));

            // a debit of 1000 on the card's purse answers the new balance
            int balance = StandInCard.balance;
            // Example: the first driver starts from 50000, so it expects 0000BF68 (49000) followed
            // by 9000; each later driver starts from the balance the one before it left.
            String answer = lib.apduClSendJNI("80540000040000" + "03E8");
            assertEquals(name, String.format("%08X9000", balance - 1000), answer);
            byte[] response = utilsLib.HexStringToByteArray(answer);
            // The status word 0x9000 is expected from the response's trailing bytes.
            assertEquals(name, 0x9000, lib.DecodeErrorCode(response, response.length));

            if (driver != halDriver.USE_NFC_NATIVE && driver != halDriver.USE_Z91_ENGGINE) {
                assertEquals(name, StandInCard.serial, lib.readSN());
            }
            // The count is read before beepJNI from the counter that this driver reports to: the
            // MPOS device for Z91, and StandInCard for the others.
            int beeps = driver == halDriver.USE_Z91_ENGGINE ? mpos.beeps : StandInCard.beeps;
            lib.beepJNI();
            lib.ledJNI((byte) 1, true);
            // The native NFC driver beeps through the phone's player, so only the state of the
            // last created player is checked; the Ixritec driver's beep and LED are not asserted.
            if (driver == halDriver.USE_Z91_ENGGINE) {
                assertEquals(name, beeps + 1, mpos.beeps);
                assertEquals(name, Boolean.TRUE, mpos.leds.get(1));
            } else if (driver == halDriver.USE_NFC_NATIVE) {
                assertEquals(name, ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
            } else if (driver != halDriver.USE_IXRITEC_ENGGINE) {
                assertEquals(name, beeps + 1, StandInCard.beeps);
                // each driver maps the LED to its device's numbering; the PAX driver drives no LED
                if (driver != halDriver.USE_PAX_ENGGINE) {
                    assertTrue(name, anyLedOn());
                }
            }
            // LEDs are cleared and the library closed so the next driver's anyLedOn starts with
            // every LED off.
            Arrays.fill(StandInCard.leds, false);
            lib.tryCloseLibJNI();
        }
    }

    @Test
    public void samSlotsWithBit10GoToTheSecondaryDriver() throws Exception {
        // NFC is the primary driver and D8 the secondary one; no tag is set because only SAM slots
        // are used here.
        nativeLib lib = open(halDriver.USE_NFC_NATIVE, halDriver.USE_Dcard_D8_N);
        byte[] atr = new byte[32];
        byte[] atrLength = new byte[1];
        // the NFC driver has no SAM; slot 0x10 is the D8's slot 0
        assertFalse(lib.checkIcCardJNI((byte) 0x00, atr, atrLength));
        assertTrue(lib.checkIcCardJNI((byte) 0x10, atr, atrLength));
        assertArrayEquals(SAM_ATR, Arrays.copyOf(atr, atrLength[0]));
        // GET CHALLENGE for eight bytes: 16 hex digits of data plus 4 of status word give the 20
        // characters checked below.
        String challenge = lib.apduSendJNI((byte) 0x10, "0084000008");
        assertEquals(20, challenge.length());
        assertTrue(challenge.endsWith("9000"));
        // the serials of both drivers, joined by "+"
        assertEquals("null+" + StandInCard.serial, lib.readSN());

        // without a secondary driver the slot is absent
        lib = open(halDriver.USE_Dcard_D8_N, null);
        assertFalse(lib.checkIcCardJNI((byte) 0x10, atr, atrLength));
        assertNull(lib.apduSendJNI((byte) 0x10, "0084000008"));
    }

    @Test
    public void anIndexWithoutDriverLoadsNothing() throws Exception {
        // An index for which no driver object is created; the calls below show which nativeLib
        // methods check for that.
        nativeLib lib = open(halDriver.USE_WEPOY_ENGGINE, null);
        // unguarded calls need a driver, guarded ones fall back
        assertThrows(NullPointerException.class, () -> lib.findCardJNI(1, new byte[32], new byte[1], new int[1]));
        assertThrows(NullPointerException.class, lib::readSN);
        int[] error = new int[1];
        // The guarded Mifare read reports failure through its return value and an error of -1
        // instead of throwing.
        assertFalse(lib.mifareReadBlockJNI((byte) 4, new byte[16], error));
        assertEquals(-1, error[0]);
        assertFalse(lib.storageExists());
        lib.ledJNI((byte) 1, true);
        assertFalse(StandInCard.leds[1]);
        // the beep falls back to the bundled sound
        lib.beepJNI();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
    }

    @Test
    public void desfireCallsSendTheirWholeCommands() throws Exception {
        // Built directly, with no nativeLib. The log is cleared so that only this test's
        // DESFIRE_SEND entries are collected.
        IxritecDriver driver = new IxritecDriver(activity);
        ShadowLog.clear();
        driver.desfireRequestKey((byte) 1, new byte[8]);
        // the stand-in card knows no DESFire command and answers 6D00
        assertEquals(0x6D00, driver.desfireReadData((byte) 1, 0x10, 4, new byte[4]));
        assertEquals(0x6D00, driver.desfireGetValue((byte) 2, new int[1]));
        assertEquals(0x6D00, driver.desfireDebit((byte) 2, 1000));
        assertEquals(0x6D00, driver.desfireWriteRecord((byte) 3, 0, 2, new byte[]{(byte) 0xAA, (byte) 0xBB}));
        assertEquals(0x6D00, driver.desfireWriteData((byte) 4, 1, 1, new byte[]{(byte) 0xCC}));
        assertEquals(0x6D00, driver.desfireCommitTransaction());
        assertEquals(0x6D00, driver.desfireAbortTransaction());
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DESFIRE_SEND")) sent.add(item.msg);
        // Each command is logged as hex under DESFIRE_SEND in call order, desfireRequestKey's
        // included even though its result is not asserted.
        assertEquals(Arrays.asList("900A0000010100", "90BD0000070110000004000000", "906C0000010200",
                "90DC00000502E803000000", "903B00000903000000020000AABB00", "903D00000804010000010000CC00",
                "90C7000000", "90A7000000"), sent);
    }
}
