/*
 * Runs WorkActivity against the shared test database as cashier P001 on shift 2, with posts PM01,
 * PK01 and PR01 in the preferences. It checks the rows and the follow-up activities that entry,
 * exit, restribusi and leaving produce. setUp resets the database and records a login through its
 * own ParkingDatabase connection. Only then does it launch the activity and wait for the entry
 * tab's "No Polisi" field; tearDown closes both. Helpers type a plate to open a ticket and
 * backdate its entry, take the next activity the screen started, and load a transaction by barcode
 * or plate through that connection.
 */
package com.nordador.mobilecashier

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.nordador.mobilecashier.database.ParkingDatabase
import com.nordador.mobilecashier.structure.ParkingTransaction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.sql.Date
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class WorkActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<WorkActivity>
    /**
     * A connection separate from the activity's, used to seed the login and to read back what the
     * screen stored.
     */
    private val db = ParkingDatabase()

    @Before
    fun setUp() {
        TestDatabase.reset()
        val context = ApplicationProvider.getApplicationContext<Context>()
        TestDatabase.configure(context)
        context.getSharedPreferences("softdata.dat", Context.MODE_PRIVATE).edit()
            .putString("pmid", "PM01").putString("pkid", "PK01").putString("restribusiid", "PR01").commit()
        db.connect(TestDatabase.HOST, TestDatabase.PORT, TestDatabase.NAME, TestDatabase.USER, TestDatabase.PASSWORD)
        // Gives P001 a login record for shift 2 at PK01 before the activity starts.
        db.loginNote("P001", "2", "PK01", Date(System.currentTimeMillis()))
        // as LoginActivity starts it
        scenario = ActivityScenario.launch(Intent(context, WorkActivity::class.java)
            .putExtra("userid", "P001").putExtra("shiftid", "2"))
        waitForText("No Polisi")
    }

    @After
    fun tearDown() {
        scenario.close()
        db.disconnect()
    }

    /**
     * Polls the semantics tree until some node's text contains the given text, failing after 20
     * seconds; the substring match lets a prefix such as "No Polisi" or a whole label like "Bayar:
     * 11,000" be found.
     */
    private fun waitForText(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Reads the shadow's next started intent on the main thread through onActivity; Robolectric
     * removes each intent it returns from its queue, so successive calls yield successive starts,
     * and an earlier start must be taken before a later one can be waited for.
     */
    private fun nextStarted(): Intent {
        lateinit var started: Intent
        rule.waitUntil(20_000) {
            var next: Intent? = null
            scenario.onActivity { next = shadowOf(it).nextStartedActivity }
            // When an intent arrived, let assigns it and returns Unit, which is not null, ending
            // the wait; when next is null the safe call gives null and polling goes on.
            next?.let { started = it } != null
        }
        return started
    }

    /**
     * The code may be a barcode or a plate, as callers pass either; loadTransaction must report
     * success, and its first match is returned.
     */
    private fun transaction(code: String) =
        ArrayList<ParkingTransaction>().also { assertTrue(db.loadTransaction(code, it)) }[0]

    /** Enters the plate at the entry tab and moves its entry time the given minutes back. */
    private fun enter(plate: String, minutesAgo: Int): String {
        rule.onNodeWithText("No Polisi").performTextInput(plate)
        rule.onNodeWithText("Masuk").performClick()
        // Entering prints a ticket, so the next started activity must be PrintPreview carrying a
        // non-empty bitmap.
        val ticket = nextStarted()
        assertEquals(PrintPreview::class.java.name, ticket.component!!.className)
        assertTrue(ticket.getByteArrayExtra("bmp")!!.isNotEmpty())
        // Moves waktu_masuk back directly in SQL so the exit tariff sees a long stay without
        // waiting; every row with this plate is shifted.
        TestDatabase.connect().use { connection ->
            connection.prepareStatement("update transaksi_parkir set waktu_masuk = waktu_masuk - make_interval(mins => ?) where no_pol = ?").use {
                it.setInt(1, minutesAgo)
                it.setString(2, plate)
                it.executeUpdate()
            }
        }
        // The barcode is read back from the stored row, found by plate.
        return transaction(plate).noBarcode!!
    }

    private fun findAtExit(code: String) {
        rule.onNodeWithText("Trx Keluar").performClick()
        rule.onNodeWithText("No Tiket").performTextInput(code)
        rule.onNodeWithText("Cari").performClick()
    }

    @Test
    fun anEntryOpensATransactionAndItsExitPaysTheTarifInCash() {
        // 130 minutes is the first hour plus 70 minutes, and those 70 minutes start two further
        // hours.
        val barcode = enter("B1234XYZ", 130)
        assertTrue(db.loadOpenTransaction(barcode))

        findAtExit(barcode)
        // 5000 for the first hour, then 2 started hours at 3000
        waitForText("Bayar: 11,000")
        // Paying in cash prints a receipt and closes the row: status 0, the amount as bayarKeluar,
        // the exit post from the preferences, pay type 0.
        rule.onNodeWithText("Tunai").performClick()
        assertEquals(PrintPreview::class.java.name, nextStarted().component!!.className)
        val closed = transaction(barcode)
        assertEquals(0, closed.status)
        assertEquals(11000, closed.bayarKeluar)
        assertEquals("PK01", closed.idPintuKeluar)
        assertEquals(0, db.checktransactionPayType(barcode))
    }

    @Test
    fun aMemberPlatePaysTheMemberFeeThroughThePaymentModule() {
        // A sticker-member row for the plate, valid from 2020-01-01 to 2099-12-31 with status 1,
        // makes the same 130-minute stay cost 2,000 instead of 11,000.
        TestDatabase.connect().use { connection ->
            connection.prepareStatement("insert into mergetransaksistikerdetail (notrans, nopol, awal, akhir, status) values (?, ?, ?, ?, ?)").use {
                it.setString(1, "M001"); it.setString(2, "B777MBR")
                it.setDate(3, Date.valueOf("2020-01-01")); it.setDate(4, Date.valueOf("2099-12-31")); it.setInt(5, 1)
                it.executeUpdate()
            }
        }
        val barcode = enter("B777MBR", 130)
        findAtExit(barcode)
        waitForText("Bayar: 2,000")
        // Non Tunai hands the charge to PaymentModuleActivity with site, order id, plate, amount
        // and the serialized user, software and transaction; the stored row already has status 0
        // at that point.
        rule.onNodeWithText("Non Tunai").performClick()
        val payment = nextStarted()
        assertEquals(PaymentModuleActivity::class.java.name, payment.component!!.className)
        assertEquals("PK01", payment.getStringExtra("siteid"))
        assertEquals(barcode, payment.getStringExtra("orderid"))
        assertEquals("B777MBR", payment.getStringExtra("nopol"))
        assertEquals(2000, payment.getIntExtra("amount", -1))
        assertNotNull(payment.getSerializableExtra("user"))
        assertNotNull(payment.getSerializableExtra("software"))
        assertEquals(barcode, (payment.getSerializableExtra("trx") as ParkingTransaction).noBarcode)
        assertEquals(0, transaction(barcode).status)
    }

    @Test
    fun aNightShiftLoggedIntoAfterMidnightBeganThePreviousEvening() {
        // Saved here and restored in finally so later tests run in the usual zone.
        val zone = TimeZone.getDefault()
        // a zone in which it is now 01:36, inside shift 1 (22:00, 600 min) that began the evening before
        val offset = Math.floorMod(96 - (System.currentTimeMillis() / 60_000 % 1440).toInt() + 720, 1440) - 720
        TimeZone.setDefault(TimeZone.getTimeZone(
            String.format("GMT%s%02d:%02d", if (offset < 0) "-" else "+", abs(offset) / 60, abs(offset) % 60)))
        try {
            // Replaces the shift-2 activity from setUp with one for shift 1, started under the new
            // zone.
            scenario.close()
            scenario = ActivityScenario.launch(Intent(ApplicationProvider.getApplicationContext(), WorkActivity::class.java)
                .putExtra("userid", "P001").putExtra("shiftid", "1"))
            waitForText("No Polisi")
            // The expected start of the night shift: yesterday at 22:00 local time, since 01:36
            // lies in a shift that began the evening before.
            val evening = Calendar.getInstance().apply {
                add(Calendar.DATE, -1); set(Calendar.HOUR_OF_DAY, 22); set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }
            // Entering with 0 minutes leaves the entry time as it is; the stored pmLogin must
            // equal that evening's start to the millisecond.
            assertEquals(evening.timeInMillis, transaction(enter("B42NGT", 0)).pmLogin!!.time)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun aRestribusiInsertsAClosedPaidTransaction() {
        // On the Restribusi tab, paying inserts a row that is already closed, with status 0, 5,000
        // as bayarMasuk and PR01 as its entry post, looked up by plate.
        rule.onNodeWithText("Restribusi").performClick()
        rule.onNodeWithText("No Polisi").performTextInput("B55RTB")
        rule.onNodeWithText("Bayar").performClick()
        assertEquals(PrintPreview::class.java.name, nextStarted().component!!.className)
        val paid = transaction("B55RTB")
        assertEquals(0, paid.status)
        assertEquals(5000, paid.bayarMasuk)
        assertEquals("PR01", paid.idPintuMasuk)
    }

    @Test
    fun leavingWritesTheLogoutTime() {
        // Pressing back must finish the activity, after which P001's login_log row has to carry a
        // logout time.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitUntil(20_000) {
            var finishing = false
            scenario.onActivity { finishing = it.isFinishing }
            finishing
        }
        TestDatabase.connect().use { connection ->
            connection.prepareStatement("select time_logout from login_log where id_petugas = ?").use {
                it.setString(1, "P001")
                val row = it.executeQuery()
                assertTrue(row.next())
                assertNotNull(row.getTimestamp("time_logout"))
            }
        }
    }
}
