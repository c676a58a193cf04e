package com.nordador.mobilecashier

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.nordador.mobilecashier.constant.PrintersDriver
import com.pax.neptunelite.api.NeptuneLiteUser
import java.io.ByteArrayOutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

@RunWith(RobolectricTestRunner::class)
class PrintPreviewTest {
    private val printerAddress = "00:11:22:33:44:55"
    private lateinit var printerSocketSink: PipedInputStream

    /** A paired Bluetooth printer whose socket output the test reads. */
    @Before
    fun pairPrinter() {
        val application = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val printer = ShadowBluetoothDevice.newInstance(printerAddress)
        shadowOf(adapter).setBondedDevices(setOf(printer))
        // the shadow hands every RFCOMM socket out as one: give it an output the test can read
        val socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID())
        printerSocketSink = PipedInputStream(1 shl 20)
        shadowOf(socket).setOutputStream(PipedOutputStream(printerSocketSink))
    }

    /** A 384 x 300 receipt, black in its top 10 rows and white below, as PNG bytes. */
    private fun receiptPng(): ByteArray {
        val receipt = Bitmap.createBitmap(384, 300, Bitmap.Config.ARGB_8888)
        receipt.eraseColor(Color.WHITE)
        for (y in 0 until 10) for (x in 0 until 384) receipt.setPixel(x, y, Color.BLACK)
        val png = ByteArrayOutputStream()
        receipt.compress(Bitmap.CompressFormat.PNG, 100, png)
        return png.toByteArray()
    }

    /** Starts PrintPreview as the screens do and waits for its print thread to finish it. */
    private fun print(driver: String?): PrintPreview {
        val intent = Intent(ApplicationProvider.getApplicationContext(), PrintPreview::class.java)
            .putExtra("bmp", receiptPng())
            .putExtra("bladdress", printerAddress)
            .putExtra("driver", driver)
        val activity = Robolectric.buildActivity(PrintPreview::class.java, intent).setup().get()
        val deadline = System.currentTimeMillis() + 20000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(activity.isFinishing)
        assertEquals(0, shadowOf(activity).resultCode)
        return activity
    }

    private fun printerOutput(): String {
        val bytes = ByteArray(printerSocketSink.available())
        printerSocketSink.read(bytes)
        return bytes.joinToString("") { "%02X".format(it) }
    }

    @Test
    fun escPosDriverAndUnknownDriverPrintTheReceiptAsRasterSlices() {
        for (driver in listOf(PrintersDriver.names()[0], "unknown driver", null)) {
            print(driver)
            val output = printerOutput()
            // ESC * bands of 24 dots over 384 columns (0x0180): the first slice opens with the 10
            // black rows, the second slice (rows 256 to 299) is white
            assertTrue(driver, output.contains("1B3318" + "1B2A218001" + "FFC000".repeat(384)))
            assertTrue(driver, output.contains("1B3318" + "1B2A218001" + "000000".repeat(384)))
        }
    }

    @Test
    fun paxDriverPrintsTheReceiptOnThePaxPrinter() {
        val paxPrinter = NeptuneLiteUser.getInstance().getDal(ApplicationProvider.getApplicationContext()).printer
        // the PAX stand-in keeps each printed page: its bitmaps and paper cuts in order
        @Suppress("UNCHECKED_CAST")
        val pages = paxPrinter.javaClass.getDeclaredField("printed").apply { isAccessible = true }
            .get(paxPrinter) as List<List<Any>>
        val printedBefore = pages.size
        print(PrintersDriver.names()[2])
        assertEquals(printedBefore + 1, pages.size)
        val page = pages.last()
        assertEquals(listOf(384, 300), (page[0] as Bitmap).let { listOf(it.width, it.height) })
        assertEquals(0, page[1])
        assertEquals(0, printerSocketSink.available())
    }
}
