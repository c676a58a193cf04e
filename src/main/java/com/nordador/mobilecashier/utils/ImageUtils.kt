package com.nordador.mobilecashier.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

class ImageUtils {

    /**
     * Scales the bitmap to the printer's width in pixels (keeping its aspect ratio) and cuts it
     * into slices of at most SLICE_HEIGHT rows, top to bottom, each small enough for one ESC/POS
     * image command.
     */
    fun splitBitmapsEscPos(bitmap: Bitmap, printerWidthPx: Int): List<Bitmap> {
        val height = Math.round(bitmap.height.toFloat() * printerWidthPx / bitmap.width)
        val scaled = Bitmap.createScaledBitmap(bitmap, printerWidthPx, height, false)
        val slices = ArrayList<Bitmap>()
        var top = 0
        while (top < height) {
            slices.add(Bitmap.createBitmap(scaled, 0, top, printerWidthPx, minOf(SLICE_HEIGHT, height - top)))
            top += SLICE_HEIGHT
        }
        return slices
    }

    /**
     * The QR code of the content as a black on white bitmap of QR_SIZE pixels, or null when the
     * content cannot be encoded.
     */
    fun encodeAsQrBitmap(content: String): Bitmap? {
        val matrix = try {
            QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE)
        } catch (e: WriterException) {
            e.printStackTrace()
            return null
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            return null
        }
        val pixels = IntArray(matrix.width * matrix.height)
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                pixels[y * matrix.width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }

    companion object {
        private const val SLICE_HEIGHT = 256
        private const val QR_SIZE = 400
    }
}
