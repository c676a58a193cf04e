/*
 * Starts PaymentModuleActivity as the work screen does, with a ParkingTransaction written to
 * TestDatabase and a QrisBackendServer over the same database; payment methods are switched on
 * through softdata.dat. The QRIS test waits for the print button beside the QR, lets one status
 * check find the order unpaid, pays it in the backend and expects RESULT_FIRST_USER. With both
 * methods on, the chooser opens each screen. With only prepaid and no licence, the reader thread
 * stops in nativeLib.activateDebug before the card is beeped or debited.
 */
package com.nordador.mobilecashier

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.nordador.mobilecashier.constant.ReadrDrivers
import com.nordador.mobilecashier.database.ParkingDatabase
import com.nordador.mobilecashier.structure.ParkingTransaction
import com.nordador.mobilecashier.structure.SoftwareInfoRecord
import com.nordador.mobilecashier.structure.UserInfoRecord
import java.sql.Timestamp
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import qrisbackend.QrisBackendServer
import standin.StandInCard

@RunWith(RobolectricTestRunner::class)
class PaymentModuleActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var backend: QrisBackendServer
    /**
     * Entered an hour before the test by P001 on shift 2 at PM01. noBarcode is also sent as the
     * orderid extra, so the backend key is SITE0001 followed by PM0100001.
     */
    private val trx = ParkingTransaction(null).apply {
        transactionId = "T0001"; noPolisi = "B1234XYZ"; idKendaraan = "MB"; idPintuMasuk = "PM01"
        idOpMasuk = "P001"; idShiftMasuk = "2"; statusTransaksi = "1"; noBarcode = "PM0100001"
        waktuMasuk = Timestamp(System.currentTimeMillis() - 3_600_000); pmLogin = waktuMasuk
    }

    @Before
    fun setUp() {
        TestDatabase.reset()
        TestDatabase.configure(context)
        // The transaction is inserted through ParkingDatabase and the connection is closed before
        // the backend opens its own JDBC connection to the same database.
        val db = ParkingDatabase()
        assertTrue(db.connect(TestDatabase.HOST, TestDatabase.PORT, TestDatabase.NAME, TestDatabase.USER,
            TestDatabase.PASSWORD))
        assertTrue(db.insertTransaction(trx))
        db.disconnect()
        // Created with port 0; url() gives the address that settings stores as backendurl.
        backend = QrisBackendServer(0, "jdbc:postgresql://${TestDatabase.HOST}:${TestDatabase.PORT}/${TestDatabase.NAME}",
            TestDatabase.USER, TestDatabase.PASSWORD)
    }

    @After
    fun tearDown() = backend.close()

    /**
     * backendurl is written on every call. Each pair is stored as a boolean if its value is a
     * Boolean and is cast to String otherwise, so any other type throws ClassCastException.
     */
    private fun settings(vararg flags: Pair<String, Any>) {
        val editor = context.getSharedPreferences("softdata.dat", Context.MODE_PRIVATE).edit()
            .putString("backendurl", backend.url())
        for ((key, value) in flags) {
            if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value as String)
        }
        editor.commit()
    }

    // as the work screen starts the payment module
    private fun launch() = ActivityScenario.launchActivityForResult<PaymentModuleActivity>(
        Intent(context, PaymentModuleActivity::class.java)
            .putExtra("siteid", "SITE0001").putExtra("orderid", "PM0100001").putExtra("nopol", "B1234XYZ")
            .putExtra("amount", 5000).putExtra("user", UserInfoRecord(null))
            .putExtra("software", SoftwareInfoRecord(null)).putExtra("trx", trx))

    /**
     * Reads the label from the app's resources so the node lookups match the text the screen
     * shows.
     */
    private fun text(id: Int) = context.getString(id)

    @Test
    fun qrisOnlyShowsTheQrForTheOrderAndReturnsFirstUserOncePaid() {
        settings("hasqris" to true)
        val scenario = launch()
        // the print button stands beside the QR, which is shown only for an accepted order
        compose.waitUntil(10_000) {
            runCatching { compose.onNodeWithContentDescription(text(R.string.strPrint)).assertExists() }.isSuccess
        }
        // unpaid at the first check: the screen keeps polling
        compose.mainClock.advanceTimeBy(11_000)
        compose.waitUntil(10_000) {
            runCatching { compose.onNodeWithContentDescription(text(R.string.strCheckLoadStatus)).assertExists() }.isSuccess
        }
        // Expects one order updated for the key SITE0001PM0100001, built from siteid and orderid.
        assertEquals(1, backend.pay("SITE0001PM0100001"))
        compose.mainClock.advanceTimeBy(3_000)
        // runCatching retries until scenario.result can be read once the activity has finished.
        compose.waitUntil(10_000) { runCatching { scenario.result }.isSuccess }
        assertEquals(Activity.RESULT_FIRST_USER, scenario.result.resultCode)
    }

    @Test
    fun bothMethodsShowTheChooserAndEachOpensItsScreen() {
        // Both methods are on, with the slave prepaid flag and a debug response also set.
        settings("hasqris" to true, "hasprepaid" to true, "hasslaveprepaid" to true, "cert_debug_respons" to "x")
        val first = launch()
        compose.onNodeWithText(text(R.string.strPaymentQris)).performClick()
        // Choosing QRIS replaces the chooser, so the prepaid option is no longer shown.
        compose.onNodeWithText(text(R.string.strPaymentPrepaid)).assertDoesNotExist()
        compose.waitUntil(10_000) {
            runCatching { compose.onNodeWithContentDescription(text(R.string.strPrint)).assertExists() }.isSuccess
        }
        // The first scenario is closed so that the nodes found next belong to the second launch.
        first.close()
        launch()
        compose.onNodeWithText(text(R.string.strPaymentPrepaid)).performClick()
        compose.onNodeWithText("Tempelkan Kartu Prepaid Anda").assertExists()
    }

    @Test
    fun prepaidWithoutALicenceEndsWhereTheBankLibraryRefuses() {
        StandInCard.reset()
        StandInCard.uid = byteArrayOf(0x01, 0x02, 0x03, 0x04)
        StandInCard.balance = 20_000
        settings("hasprepaid" to true, "prepaiddriver" to ReadrDrivers.names()[1], "cert_debug_respons" to "x")
        val refusal = CompletableFuture<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // As in the member card test, the reader thread's exception completes the future; the
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> refusal.complete(e) }
        try {
            val scenario = launch()
            // the reader thread stops in the bank library's licence step, before any card is read
            val stop = refusal.get(10, TimeUnit.SECONDS)
            // The stop is identified by a stack frame in nativeLib.activateDebug, whatever the
            // exception type.
            assertTrue(stop.stackTrace.any { it.className.endsWith("nativeLib") && it.methodName == "activateDebug" })
            compose.onNodeWithText("Tempelkan Kartu Prepaid Anda").assertExists()
            // No beep and an unchanged balance of 20000 show the card was never read or debited.
            assertEquals(0, StandInCard.beeps)
            assertEquals(20_000, StandInCard.balance)
            scenario.onActivity { assertFalse(it.isFinishing) }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }
}
