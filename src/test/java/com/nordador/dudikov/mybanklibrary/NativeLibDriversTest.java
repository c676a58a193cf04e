package com.nordador.dudikov.mybanklibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import standin.StandInCard;
import standin.UsdkService;
import standin.VfiService;

/** nativeLib over the native-lib stand-in, made as CopyDebugCertThread makes it, on each terminal driver. */
@RunWith(RobolectricTestRunner.class)
public class NativeLibDriversTest {
    private static final byte[] UID = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
    private Activity activity;

    @Before
    public void setUp() {
        StandInCard.reset();
        StandInCard.uid = UID;
        StandInCard.balance = 0x1234;
        StandInCard.serial = "TERM-0042";
        StandInCard.samAtr[0] = new byte[]{0x3B, 0x02, 0x14, 0x50};
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent usdk = new Intent("com.usdk.apiservice").setPackage("com.usdk.apiservice");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(usdk,
                new ComponentName("com.usdk.apiservice", "UsdkService"), new UsdkService());
        Intent vfi = new Intent("com.galvoro.smartpos.device_service").setPackage("com.galvoro.smartpos.deviceservice");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(vfi,
                new ComponentName("com.galvoro.smartpos.deviceservice", "VfiService"), new VfiService());
    }

    /** The Ingenico and Verifone drivers block until their service connects on the main looper. */
    private nativeLib load(Callable<nativeLib> make) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<nativeLib> made = executor.submit(make);
            while (!made.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            return made.get();
        } finally {
            executor.shutdown();
        }
    }

    @Test
    public void eachDriverFindsTheCardExchangesApdusAndReachesTheDevice() throws Exception {
        int[] drivers = {halDriver.USE_PAX_ENGGINE, halDriver.USE_Verifone_ENGGINE, halDriver.USE_Ingenico_ENGGINE,
                halDriver.USE_SunMiP2_ENGGINE, halDriver.USE_IXRITEC_ENGGINE, halDriver.USE_Dcard_D8_N};
        for (int index : drivers) {
            String driver = "driver " + index;
            StandInCard.balance = 0x1234 + index;
            nativeLib lib = load(() -> new nativeLib(activity, index));

            byte[] atr = new byte[16];
            byte[] cardType = new byte[1];
            assertTrue(driver, lib.findCardJNI(100, atr, cardType, new int[1]));
            byte[] found = new byte[cardType[0]];
            System.arraycopy(atr, 0, found, 0, found.length);
            assertArrayEquals(driver, UID, found);
            assertEquals(driver, String.format("%08X9000", 0x1234 + index), lib.apduClSendJNI("905C000004"));

            assertEquals(driver, "TERM-0042", lib.readSN());
            int beeps = StandInCard.beeps;
            lib.beepJNI();
            // IxritecDriver beeps through the app's own SoundPool, not the terminal.
            assertEquals(driver, index == halDriver.USE_IXRITEC_ENGGINE ? beeps : beeps + 1, StandInCard.beeps);
        }
    }

    @Test
    public void ledsReachTheDevice() throws Exception {
        nativeLib lib = load(() -> new nativeLib(activity, halDriver.USE_Ingenico_ENGGINE));
        lib.ledJNI((byte) 2, true);
        assertTrue(StandInCard.leds[2]);
        lib.ledJNI((byte) 2, false);
        assertFalse(StandInCard.leds[2]);
    }

    @Test
    public void samSlotWithTheSecondaryBitGoesToTheSecondaryDriver() throws Exception {
        nativeLib lib = load(() -> new nativeLib(activity, halDriver.USE_PAX_ENGGINE, halDriver.USE_SunMiP2_ENGGINE));
        assertEquals("TERM-0042+TERM-0042", lib.readSN());

        int[] atr = new int[16];
        assertTrue(lib.samPowerOnJNI((byte) 0x10, atr));
        byte[] response = new byte[32];
        int[] resultCode = new int[1];
        assertTrue(lib.sendContactAPDUJNI((byte) 0x10, new byte[]{0x00, (byte) 0x84, 0x00, 0x00, 0x08}, 5, response, resultCode));
        assertEquals(0x9000, resultCode[0]);

        StandInCard.samAtr[0] = null;
        assertFalse(lib.samPowerOnJNI((byte) 0x10, atr));
    }

    @Test
    public void indexWithoutDriverLeavesTheReaderUnloaded() throws Exception {
        nativeLib lib = load(() -> new nativeLib(activity, halDriver.USE_WEPOY_ENGGINE));
        lib.ledJNI((byte) 1, true);
        assertFalse(StandInCard.leds[1]);
        assertFalse(lib.storageExists());
        assertThrows(NullPointerException.class, lib::readSN);
    }
}
