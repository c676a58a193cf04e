/*
 * Receives a rendered receipt image through the starting Intent, shows it on screen and sends it
 * to one of several printer back ends on a background thread. The activity reads the byte array,
 * Bluetooth address and driver name from the extras, then sets the Compose preview. Next it starts
 * a thread that picks a printer branch by the driver's position in PrintersDriver.names(). Every
 * branch ends by setting a result and finishing the activity, so the preview stays visible only
 * while printing runs.
 */
package com.nordador.mobilecashier

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.dantsu.escposprinter.EscPosPrinter
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections
import com.dantsu.escposprinter.textparser.PrinterTextParserImg
import com.nordador.mobilecashier.constant.PrintersDriver
import com.nordador.mobilecashier.sunmi.BluetoothUtil
import com.nordador.mobilecashier.sunmi.SunMiESCUtil
import com.nordador.mobilecashier.ui.theme.MobileCashierTheme
import com.nordador.mobilecashier.utils.ImageUtils
import kotlin.math.roundToInt
import unnamed.PaxPrinter
import jalrarix.sdk4.libbasebinder.Printer

class PrintPreview : ComponentActivity() {

    /**
     * Keeps the aspect ratio, so the new height is width divided by width/height; an 800x1200
     * bitmap scaled to 400 gives ratio 0.667 and height 600.
     */
    fun Bitmap.resizeByWidth(width: Int): Bitmap {
        val ratio = this.width.toFloat() / this.height.toFloat()
        val newHeight = (width / ratio).roundToInt()
        return Bitmap.createScaledBitmap(this, width, newHeight, false)
    }

    override fun onCreate(sis: Bundle?) {
        super.onCreate(sis)

        // The !! makes a missing "bmp" extra throw before any UI is set.
        val bmp = intent.getByteArrayExtra("bmp")!!
        val bitmap = BitmapFactory.decodeByteArray(bmp, 0, bmp.size)
        val address = intent.getStringExtra("bladdress")
        val driver = intent.getStringExtra("driver")

        setContent {
            MobileCashierTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {

                    PrintPreview(bitmap = bitmap)
                }
            }
        }

        // Printer I/O runs off the main thread so the preview can draw while the SDK or Bluetooth
        // calls block.
        val thread: Thread = object : Thread() {
            override fun run() {

                // indexOf returns -1 for a null or unknown driver name, which falls into the else
                // branch.
                when (PrintersDriver.names().indexOf(driver)) {
                    3 -> { // JalraRix built-in printer

                        val b = bitmap.resizeByWidth(400)
                        val wangPrinter = Printer(this@PrintPreview)
                        wangPrinter.printInit()
                        wangPrinter.printImageBase(b, b.width, b.height, Printer.Align.CENTER, 0)
                        wangPrinter.printFinish()
                    }
                    2 -> { // PAX printer
                        // If getInstance returns null nothing is printed, but the activity still
                        // finishes below.
                        val mPrinter = PaxPrinter.getInstance(this@PrintPreview)
                        if (mPrinter != null) {
                            mPrinter.init()
                            mPrinter.printBitmap(bitmap)
                            mPrinter.cutPaper(0)
                            mPrinter.start()
                        }
                    }
                    1 -> { // SunMi over Bluetooth

                        // The steps run in a fixed order: connect, send the 400-px image, send
                        // nextLine(3), then disconnect.
                        BluetoothUtil.connectBlueTooth(application, address)
                        BluetoothUtil.sendData(
                            SunMiESCUtil.printBitmap
                                (
                                bitmap.resizeByWidth(400),
                                0
                            )
                        )
                        BluetoothUtil.sendData(SunMiESCUtil.nextLine(3))
                        BluetoothUtil.disconnectBlueTooth()

                    }
                    else -> { // ESC/POS over Bluetooth

                        val connection = BluetoothPrintersConnections.selectDeviceAddressPaired(
                            address
                        )
                        val imageUtils = ImageUtils()
                        // Print pos

                        try {
                        // The arguments are 203 dpi, 48 mm print width and 32 characters per line;
                        // the library turns these into printerWidthPx, about 48*203/25.4 = 384 px.
                        val printer = EscPosPrinter(connection, 203, 48f, 32)
                        printer.useEscAsteriskCommand(true)
                        // The bitmap is split against the printer's pixel width, and each piece
                        // becomes its own img tag below.
                        val png = imageUtils.splitBitmapsEscPos(bitmap, printer.printerWidthPx)
                        var msg =
                            """[R]<font size='normal'>version: 1.0.44</font>
"""
                        png.map {
                            msg += """[L]<img>${PrinterTextParserImg.bitmapToHexadecimalString(printer, it, false)}</img>
"""
                        }
                        // trimIndent removes the blank trailing line left by the last raw-string
                        // piece.
                        printer.printFormattedText(msg.trimIndent())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                setResult(0)
                finish()
            }
        }

        thread.start()
    }
}
