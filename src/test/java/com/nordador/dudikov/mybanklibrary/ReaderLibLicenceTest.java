/*
 * Builds readerLib over the Ixritec driver, found by its name in ReadrDrivers, while StandInCard
 * holds a seven-byte UID and a balance of 50000. The tests check that card discovery works without
 * a licence, while balance reads, debits, debug activation and debug certificate generation give
 * nothing.
 */
package com.nordador.dudikov.mybanklibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nordador.mobilecashier.constant.ReadrDrivers;
import com.nordador.organicdrv.OrganicDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.StandInCard;

/** readerLib as the payment module and the member card check build it, with a card on the stand-in reader. */
@RunWith(RobolectricTestRunner.class)
public class ReaderLibLicenceTest {
    /**
     * Seven bytes long. setUp gives StandInCard a clone, so changes to the card's copy never alter
     * this array.
     */
    private static final byte[] UID = {0x04, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E, 0x6F};

    private Activity context;
    private readerLib reader;

    @Before
    public void setUp() throws Exception {
        StandInCard.reset();
        StandInCard.uid = UID.clone();
        StandInCard.balance = 50000;
        context = Robolectric.buildActivity(Activity.class).setup().get();
        // indexOf gives -1 if that name is not among ReadrDrivers.names().
        reader = new readerLib(context, true, Arrays.asList(ReadrDrivers.Companion.names()).indexOf("Ixritec SDK4BaseBinderV2.1.5"));
    }

    @Test
    public void findCardGivesTheCardUid() {
        byte[] csn = new byte[16];
        byte[] colType = new byte[1];
        int[] err = new int[1];

        assertTrue(reader.findCard(5000, csn, colType, err));
        // csn is 16 bytes long; only the first UID.length bytes are compared, so the trailing
        // bytes are ignored.
        assertArrayEquals(UID, Arrays.copyOf(csn, UID.length));
    }

    @Test
    public void withoutLicenceNoBankReadsOrDebitsTheCard() throws Exception {
        int[] protocol = new int[1];
        int[] balance = new int[1];
        String[] cardInfo = new String[1];
        int[] errCode = new int[1];

        // The balance read fails with error 0xFFFE and leaves the protocol as unknown.
        assertFalse(reader.readerGetBalance(OrganicDriver.CARDTYPE_UNKNOWN, "20260101120000", protocol, balance, cardInfo, errCode));
        assertEquals(readerLib.PROTOCOL_BANK_UNKNOWN, protocol[0]);
        assertEquals(0xFFFE, errCode[0]);

        String[] response = new String[1];
        assertFalse(reader.readerDeduct(OrganicDriver.CARDTYPE_UNKNOWN, "20260101120000", 2000, protocol, balance, cardInfo, response, errCode));
        assertEquals(readerLib.PROTOCOL_BANK_UNKNOWN, protocol[0]);
        // The debit fails with its own error, 0x10FF, and StandInCard.balance stays at 50000, so
        // nothing was written to the card.
        assertEquals(0x10FF, errCode[0]);
        assertEquals(50000, StandInCard.balance);
    }

    @Test
    public void debugResponseAndDebugCertGrantNothing() throws Exception {
        // Any exception from activateDebug is ignored; only the bank flags and the certificate
        // call that follow are checked.
        try {
            reader.activateDebug(context, "00112233445566778899AABBCCDDEEFF");
        } catch (Exception ignored) {
            // an arbitrary response does not decrypt to a licence
        }
        assertFalse(reader.mandiriEnabled() || reader.bniEnabled() || reader.briEnabled() || reader.bcaEnabled()
                || reader.dkiEnabled() || reader.nobuEnabled() || reader.iconoxEnabled());
        assertThrows(IllegalArgumentException.class, () -> reader.nativeLibrary.generateDebugCert());
    }
}
