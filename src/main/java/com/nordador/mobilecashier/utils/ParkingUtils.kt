/*
 * Renders parking tickets and receipts for printing. The builder methods collect IDrawItem entries
 * (text, lines, blank space and images) into a list. Each one sizes a white bitmap, RECEIPT_WIDTH
 * pixels wide, to the sum of the item heights and draws each item directly below the previous one;
 * the caller sends the bitmap on to a printer. printQris instead sends formatted text straight to
 * a paired Bluetooth ESC/POS printer on a background thread. Text items come from drawText, and
 * both QRIS layouts take their transaction rows from receiptRows.
 */
package com.nordador.mobilecashier.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import com.dantsu.escposprinter.EscPosPrinter
import com.dantsu.escposprinter.EscPosPrinterCommands
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections
import com.dantsu.escposprinter.textparser.PrinterTextParserImg
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code128Writer
import com.nordador.mobilecashier.R
import com.nordador.mobilecashier.constant.PrintersDriver
import com.nordador.mobilecashier.pax.PaxEscPosPrinterCommands
import com.nordador.mobilecashier.receipt_bitmap.DrawBlankSpace
import com.nordador.mobilecashier.receipt_bitmap.DrawImage
import com.nordador.mobilecashier.receipt_bitmap.DrawLine
import com.nordador.mobilecashier.receipt_bitmap.DrawText
import com.nordador.mobilecashier.receipt_bitmap.IDrawItem
import com.nordador.mobilecashier.structure.ParkingTransaction
import com.nordador.mobilecashier.structure.SoftwareInfoRecord
import com.nordador.mobilecashier.structure.TerminalInfoRecord
import com.nordador.mobilecashier.structure.UserInfoRecord
import com.nordador.mobilecashier.sunmi.SunmiEscPosPrinterCommands
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Holds no state; every call builds its items and date formats anew, so callers create an instance
 * per use, as WorkActivityScreen does.
 */
class ParkingUtils {

    /**
     * The QRIS payment receipt as a bitmap RECEIPT_WIDTH pixels wide: the QRIS logo, the company
     * and location, the transaction rows, the QR code of qrContent and, when not empty, the footer.
     */
    fun printQrisBuilder(activity: Activity, user: UserInfoRecord, software: SoftwareInfoRecord,
                         trx: ParkingTransaction, footer: String, qrContent: String): Bitmap {
        val items = ArrayList<IDrawItem>()
        items.add(DrawImage(BitmapFactory.decodeResource(activity.resources, R.drawable.qrispayment)).apply {
            align = Paint.Align.CENTER
        })
        items.add(DrawBlankSpace(16))
        items.add(drawText(software.namaperusahaan ?: "", 26f, Paint.Align.CENTER, Typeface.DEFAULT_BOLD))
        items.add(drawText(software.namalokasi ?: "", 22f, Paint.Align.CENTER))
        items.add(drawText(software.alamatlokasi ?: "", 22f, Paint.Align.CENTER))
        items.add(DrawLine(RECEIPT_WIDTH.toFloat()))
        // Each row is a left-aligned label with newLine switched off, followed by its
        // right-aligned value, which ends the row.
        for ((label, value) in receiptRows(user, trx)) {
            items.add(drawText(label, 22f, Paint.Align.LEFT).apply { newLine = false })
            items.add(drawText(value, 22f, Paint.Align.RIGHT))
        }
        items.add(DrawLine(RECEIPT_WIDTH.toFloat()))
        // An empty or unencodable qrContent gives null, and the receipt then has no QR code and no
        // blank space after it.
        val qr = ImageUtils().encodeAsQrBitmap(qrContent)
        if (qr != null) {
            items.add(DrawImage(Bitmap.createScaledBitmap(qr, QR_WIDTH, QR_WIDTH, false)).apply {
                align = Paint.Align.CENTER
            })
            items.add(DrawBlankSpace(16))
        }
        if (footer.isNotEmpty()) {
            items.add(drawText(footer, 22f, Paint.Align.CENTER))
        }

        // Height is the sum of the item heights, so the bitmap fits the items exactly; drawItems
        // builds its bitmaps the same way.
        val bitmap = Bitmap.createBitmap(RECEIPT_WIDTH, items.sumOf { it.height }, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        var y = 0f
        for (item in items) {
            item.drawOnCanvas(canvas, 0f, y)
            y += item.height
        }
        return bitmap
    }

    /**
     * Prints the QRIS payment receipt as text on the paired ESC/POS printer at address, with the
     * driver's command set, the QR code as an image (through ESC * when asterisk is set). The job
     * runs on its own thread; without a paired printer at address nothing is printed.
     */
    fun printQris(activity: Activity, address: String, driver: String, asterisk: Boolean,
                  user: UserInfoRecord, software: SoftwareInfoRecord, trx: ParkingTransaction,
                  footer: String, qrContent: String) {
        // The Bluetooth connection and the printing run off the caller's thread; when no paired
        // device has this address, the thread ends without printing or reporting anything.
        Thread {
            val connection = BluetoothPrintersConnections.selectDeviceAddressPaired(address)
                ?: return@Thread
            try {
            // Indexes 1 and 2 of PrintersDriver.names() pick their own command classes; any other
            // name, including one not in the list (index -1), uses the library's default commands.
            val commands = when (PrintersDriver.names().indexOf(driver)) {
                1 -> SunmiEscPosPrinterCommands(connection)
                2 -> PaxEscPosPrinterCommands(activity, connection)
                else -> EscPosPrinterCommands(connection)
            }
            // Sets 203 dpi, a 48 mm print width and 32 characters per line, which is why the
            // divider lines are 32 dashes.
            val printer = EscPosPrinter(commands, 203, 48f, 32)
            printer.useEscAsteriskCommand(asterisk)
            // [C], [L] and [R] set the alignment in the library's formatted-text syntax, and each
            // line ends with a newline.
            var msg = "[C]<u><font size='big'>QRIS</font></u>\n" +
                    "[C]${software.namaperusahaan ?: ""}\n" +
                    "[C]${software.namalokasi ?: ""}\n" +
                    "[C]${software.alamatlokasi ?: ""}\n" +
                    "[L]${"-".repeat(32)}\n"
            for ((label, value) in receiptRows(user, trx)) {
                msg += "[L]$label[R]$value\n"
            }
            msg += "[L]${"-".repeat(32)}\n"
            val qr = ImageUtils().encodeAsQrBitmap(qrContent)
            if (qr != null) {
                // The QR bitmap is scaled to the printer width and sent as slices, each in its own
                // image tag on its own line.
                ImageUtils().splitBitmapsEscPos(qr, printer.printerWidthPx).forEach {
                    msg += "[C]<img>${PrinterTextParserImg.bitmapToHexadecimalString(printer, it, false)}</img>\n"
                }
            }
            if (footer.isNotEmpty()) {
                msg += "[C]$footer\n"
            }
            printer.printFormattedText(msg)
            } finally {
                // The connection closes even when printing throws; the exception then ends the
                // thread.
                connection.disconnect()
            }
        }.start()
    }

    /**
     * The entry ticket as a bitmap RECEIPT_WIDTH pixels wide: the company and location, the pos,
     * the plate, vehicle and entry time, the ticket's barcode (Code 128) with its number under it
     * and, when not empty, the footer lines.
     */
    fun printTicketBuilder(software: SoftwareInfoRecord, terminal: TerminalInfoRecord?,
                           trx: ParkingTransaction, vehicle: String, footer: List<String>): Bitmap {
        val dateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault())
        val items = ArrayList<IDrawItem>()
        items.add(drawText(software.namaperusahaan ?: "", 26f, Paint.Align.CENTER, Typeface.DEFAULT_BOLD))
        items.add(drawText(software.namalokasi ?: "", 22f, Paint.Align.CENTER))
        // Falls back to the entry pos id when no terminal record was loaded.
        items.add(drawText(terminal?.nama ?: (trx.idPintuMasuk ?: ""), 22f, Paint.Align.CENTER))
        items.add(DrawLine(RECEIPT_WIDTH.toFloat()))
        for ((label, value) in listOf("No Polisi" to (trx.noPolisi ?: ""), "Kendaraan" to vehicle,
                "Masuk" to (trx.waktuMasuk?.let { dateFormat.format(it) } ?: ""))) {
            items.add(drawText(label, 22f, Paint.Align.LEFT).apply { newLine = false })
            items.add(drawText(value, 22f, Paint.Align.RIGHT))
        }
        items.add(DrawBlankSpace(16))
        // The barcode encodes noBarcode, the same text that is printed under it.
        val matrix = Code128Writer().encode(trx.noBarcode ?: "", BarcodeFormat.CODE_128, BARCODE_WIDTH, BARCODE_HEIGHT)
        // Fills the pixels row by row: index i maps to x = i % width and y = i / width, so with a
        // width of 360, index 725 is x 5 on row 2.
        val pixels = IntArray(matrix.width * matrix.height) {
            if (matrix.get(it % matrix.width, it / matrix.width)) Color.BLACK else Color.WHITE
        }
        items.add(DrawImage(Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)).apply {
            align = Paint.Align.CENTER
        })
        items.add(drawText(trx.noBarcode ?: "", 22f, Paint.Align.CENTER))
        items.add(DrawLine(RECEIPT_WIDTH.toFloat()))
        // Empty footer lines are dropped, so footerOf's empty strings add nothing.
        footer.filter { it.isNotEmpty() }.forEach { items.add(drawText(it, 22f, Paint.Align.CENTER)) }
        return drawItems(items)
    }

    /**
     * The payment receipt (exit or restribusi) as a bitmap RECEIPT_WIDTH pixels wide: the company
     * and location, the title, the transaction rows with the amount paid and, when not empty, the
     * footer lines.
     */
    fun printReceiptBuilder(user: UserInfoRecord, software: SoftwareInfoRecord, trx: ParkingTransaction,
                            title: String, amount: Int, footer: List<String>): Bitmap {
        val dateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault())
        val items = ArrayList<IDrawItem>()
        items.add(drawText(software.namaperusahaan ?: "", 26f, Paint.Align.CENTER, Typeface.DEFAULT_BOLD))
        items.add(drawText(software.namalokasi ?: "", 22f, Paint.Align.CENTER))
        items.add(drawText(software.alamatlokasi ?: "", 22f, Paint.Align.CENTER))
        items.add(drawText(title, 24f, Paint.Align.CENTER, Typeface.DEFAULT_BOLD))
        items.add(DrawLine(RECEIPT_WIDTH.toFloat()))
        for ((label, value) in listOf(
                "No Transaksi" to (trx.transactionId ?: ""),
                "No Polisi" to (trx.noPolisi ?: ""),
                "Masuk" to (trx.waktuMasuk?.let { dateFormat.format(it) } ?: ""),
                "Keluar" to (trx.waktuKeluar?.let { dateFormat.format(it) } ?: ""),
                "Bayar" to "%,d".format(Locale.getDefault(), amount),
                "Petugas" to user.name)) {
            items.add(drawText(label, 22f, Paint.Align.LEFT).apply { newLine = false })
            items.add(drawText(value, 22f, Paint.Align.RIGHT))
        }
        items.add(DrawLine(RECEIPT_WIDTH.toFloat()))
        footer.filter { it.isNotEmpty() }.forEach { items.add(drawText(it, 22f, Paint.Align.CENTER)) }
        return drawItems(items)
    }

    /**
     * Stacks the items top to bottom from y 0 with no gaps, the same way printQrisBuilder does.
     */
    private fun drawItems(items: List<IDrawItem>): Bitmap {
        val bitmap = Bitmap.createBitmap(RECEIPT_WIDTH, items.sumOf { it.height }, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        var y = 0f
        for (item in items) {
            item.drawOnCanvas(canvas, 0f, y)
            y += item.height
        }
        return bitmap
    }

    /**
     * Supplies the rows for both QRIS layouts; unlike printReceiptBuilder, Bayar here comes from
     * trx.bayarKeluar, and null fields print as empty strings.
     */
    private fun receiptRows(user: UserInfoRecord, trx: ParkingTransaction): List<Pair<String, String>> {
        val dateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault())
        return listOf(
            "No Transaksi" to (trx.transactionId ?: ""),
            "No Polisi" to (trx.noPolisi ?: ""),
            "Masuk" to (trx.waktuMasuk?.let { dateFormat.format(it) } ?: ""),
            "Keluar" to (trx.waktuKeluar?.let { dateFormat.format(it) } ?: ""),
            "Bayar" to "%,d".format(Locale.getDefault(), trx.bayarKeluar),
            "Petugas" to user.name
        )
    }

    /**
     * Every text item is black and ends its row by default; callers switch newLine off for row
     * labels.
     */
    private fun drawText(text: String, size: Float, align: Paint.Align, face: Typeface = Typeface.DEFAULT): DrawText {
        return DrawText(text).apply {
            textSize = size
            this.align = align
            typeface = face
            color = Color.BLACK
            newLine = true
        }
    }

    /**
     * Sizes are in pixels; the QR and barcode widths stay below RECEIPT_WIDTH, so the centered
     * images fit on the receipt.
     */
    companion object {
        private const val RECEIPT_WIDTH = 384
        private const val QR_WIDTH = 300
        private const val BARCODE_WIDTH = 360
        private const val BARCODE_HEIGHT = 100
    }
}
