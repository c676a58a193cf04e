/*
 * Exercises ParkingDatabase directly against the shared test database, which is reset before each
 * test and reached with TestDatabase's settings. The tests cover the login check against the
 * seeded cashier, and the choice of the shift that holds the server's wall-clock time. They also
 * follow a transaction from insert, through lookup by barcode or plate, to its closing update with
 * a pay type. The shift test opens further connections under a temporarily changed default zone
 * and restores the zone afterwards.
 */
package com.nordador.mobilecashier.database

import com.nordador.mobilecashier.TestDatabase
import com.nordador.mobilecashier.structure.ParkingTransaction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.sql.Date
import java.sql.Timestamp
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ParkingDatabaseTest {
    private val db = ParkingDatabase()

    @Before
    fun setUp() {
        TestDatabase.reset()
        // connect reports success as a Boolean, so a failed connection stops the test here.
        assertTrue(connect(db))
    }

    @After
    fun tearDown() = db.disconnect()

    private fun connect(database: ParkingDatabase) = database.connect(TestDatabase.HOST,
        TestDatabase.PORT, TestDatabase.NAME, TestDatabase.USER, TestDatabase.PASSWORD)

    @Test
    fun isValidUserAcceptsTheCashierAndRefusesAWrongPassword() {
        val userId = mutableListOf<String>()
        // On success the list receives the cashier's id; on failure connMessage holds the error
        // text.
        assertTrue(db.isValidUser("kasir", "kasir", userId))
        assertEquals("P001", userId[0])
        assertFalse(db.isValidUser("kasir", "salah", mutableListOf()))
        assertEquals("Invalid User ID", db.connMessage)
    }

    @Test
    fun getCurrentShiftPicksTheShiftThatHoldsTheServerTime() {
        // Shift 2 runs 840 minutes from 08:00 to 22:00, so it holds 10:00; shift 1 runs 600
        // minutes from 22:00 to 08:00, so it holds 03:00.
        assertEquals("2", shiftAtLocalHour(10))  // day shift, started 08:00 today
        assertEquals("1", shiftAtLocalHour(3))   // night shift, started 22:00 the day before
    }

    // pgjdbc hands the JVM's time zone to the server, so a zone chosen here sets the server's
    // wall clock (now()::timestamp) to the given hour.
    private fun shiftAtLocalHour(hour: Int): String? {
        val saved = TimeZone.getDefault()
        // A whole-hour offset between -11 and 12 that turns the current UTC hour into the
        // requested one; at 20 UTC for hour 3, floorMod(3 - 20 + 11, 24) = 18, minus 11 is 7, and
        // 20 + 7 = 27 reads as 03.
        val offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).hour + 11, 24) - 11
        // The format gives a sign and two digits, such as "GMT+07:00" or "GMT-05:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)))
        try {
            // A new connection is needed because the zone is handed over when connecting; the
            // test's main connection keeps the zone it started with.
            val database = ParkingDatabase()
            assertTrue(connect(database))
            val shift = database.getCurrentShift(mutableListOf(Date(0)))
            database.disconnect()
            return shift!!._id
        } finally {
            TimeZone.setDefault(saved)
        }
    }

    @Test
    fun aTransactionIsOpenedFoundAndClosedWithItsPayType() {
        val now = System.currentTimeMillis()
        // An open transaction (status "1") that entered an hour ago under a login two hours ago.
        val entry = ParkingTransaction(null).apply {
            transactionId = "T0001"; noPolisi = "B1234XYZ"; idKendaraan = "MB"; idPintuMasuk = "PM01"
            idOpMasuk = "P001"; idShiftMasuk = "2"; statusTransaksi = "1"; noBarcode = "PM0100001"
            waktuMasuk = Timestamp(now - 3_600_000); pmLogin = Timestamp(now - 7_200_000)
        }
        assertTrue(db.insertTransaction(entry))
        assertTrue(db.loadOpenTransaction("PM0100001"))
        // Pay type reads 0 while the transaction is open.
        assertEquals(0, db.checktransactionPayType("PM0100001"))

        val found = mutableListOf<ParkingTransaction>()
        assertTrue(db.loadTransaction("PM0100001", found))
        val exit = found[0]
        assertEquals("B1234XYZ", exit.noPolisi)
        // Read back open, with its entry time exact to the millisecond.
        assertEquals(1, exit.status)
        assertEquals(now - 3_600_000, exit.waktuMasuk!!.time)

        exit.idPintuKeluar = "PK01"; exit.idOpKeluar = "P001"; exit.idShiftKeluar = "2"
        exit.bayarKeluar = 5000; exit._cara_bayar = 2
        exit.tanggal = Timestamp(now); exit.pkLogin = Timestamp(now); exit.waktuKeluar = Timestamp(now)
        // Closing the row with _cara_bayar 2 makes it vanish from the open lookup with the message
        // "<barcode> Transaksi Tidak Ditemukan", and its pay type now reads 2.
        assertTrue(db.updateTransaction(exit, "B1234XYZ"))
        assertFalse(db.loadOpenTransaction("PM0100001"))
        assertEquals("PM0100001 Transaksi Tidak Ditemukan", db.connMessage)
        assertEquals(2, db.checktransactionPayType("PM0100001"))

        found.clear()
        // The lookup also finds the row from the start of its plate, now closed with status 0 and
        // the amount paid.
        assertTrue(db.loadTransaction("B1234X", found))
        assertEquals(0, found[0].status)
        assertEquals(5000, found[0].bayarKeluar)
        // A code with no matching row gives pay type -1.
        assertEquals(-1, db.checktransactionPayType("XX99999"))
    }
}
