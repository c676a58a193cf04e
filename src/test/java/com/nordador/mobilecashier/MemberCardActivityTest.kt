/*
 * Starts MemberCardActivity the way the work screen does and checks what it shows and returns. The
 * prepaid settings in softdata.dat choose the reader driver and the debug response. With the first
 * driver and a debug response, the reader thread's uncaught exception marks that the reader was
 * built. An NFC tag is then delivered through onNewIntent, and its UID is expected back as a
 * decimal CSN. With an empty debug response no reader is created and the activity keeps waiting
 * for a card.
 */
package com.nordador.mobilecashier

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.nordador.mobilecashier.constant.ReadrDrivers
import com.nordador.mobilecashier.structure.SoftwareInfoRecord
import com.nordador.mobilecashier.structure.UserInfoRecord
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemberCardActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Turns prepaid on and stores the driver name and debug response; by default the driver is the
     * second entry of ReadrDrivers.names().
     */
    private fun settings(certDebugRespons: String, prepaidDriver: String = ReadrDrivers.names()[1]) {
        context.getSharedPreferences("softdata.dat", Context.MODE_PRIVATE).edit()
            .putBoolean("hasprepaid", true)
            .putString("prepaiddriver", prepaidDriver)
            .putString("cert_debug_respons", certDebugRespons)
            .commit()
    }

    // as the work screen starts the member card check
    private fun launch() = ActivityScenario.launchActivityForResult<MemberCardActivity>(
        Intent(context, MemberCardActivity::class.java)
            .putExtra("siteid", "SITE0001").putExtra("nopol", "B1234XYZ")
            .putExtra("user", UserInfoRecord(null)).putExtra("software", SoftwareInfoRecord(null)))

    @Test
    fun aCardThatNoBankClaimsReturnsItsUidAsCsn() {
        settings("x", ReadrDrivers.names()[0])
        val built = CompletableFuture<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // The expected exception from the reader thread completes the future instead of going to
        // the default handler; finally restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> built.complete(e) }
        try {
            val scenario = launch()
            // the reader is built; its thread then stops at the unlicensed debug response
            built.get(10, TimeUnit.SECONDS)
            // the native NFC driver hands the card over through onNewIntent; its UID bytes join unsigned
            val tag = Tag.createMockTag(byteArrayOf(0x9A.toByte(), 0xC3.toByte(), 0x19, 0xE7.toByte()), intArrayOf(3), arrayOf(Bundle()), 0)
            scenario.onActivity {
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it,
                    Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag))
            }
            // runCatching turns the failing assertion into false until the member card screen
            // appears.
            compose.waitUntil(10_000) { runCatching { compose.onNodeWithText("Kartu Member").assertExists() }.isSuccess }
            // Example: the UID bytes 9A C3 19 E7 read as one unsigned big-endian number give
            // 2596477415; read as a signed int they would be negative.
            compose.onNodeWithText("Csn    : 2596477415").assertExists()
            // Advancing the test clock by 3 s lets the activity finish after showing the card,
            // with RESULT_FIRST_USER and the csn extra.
            compose.mainClock.advanceTimeBy(3_000)
            assertEquals(Activity.RESULT_FIRST_USER, scenario.result.resultCode)
            assertEquals("2596477415", scenario.result.resultData.getStringExtra("csn"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun withoutADebugResponseNoReaderIsBuilt() {
        // An empty debug response, with the default driver.
        settings("")
        val scenario = launch()
        compose.onNodeWithText("No Polisi  B1234XYZ").assertExists()
        // Half a second gives a reader thread time to start if one were going to, before the
        // checks below.
        Thread.sleep(500)
        compose.onNodeWithText("Tempelkan Kartu Prepaid Anda").assertExists()
        scenario.onActivity { activity ->
            val reader = MemberCardActivity::class.java.getDeclaredField("myReader")
            reader.isAccessible = true
            assertNull(reader.get(activity))
            assertFalse(activity.isFinishing)
        }
    }
}
