package com.nordador.mobilecashier.sunmi

import android.graphics.Bitmap
import android.graphics.Color

/**
 * ESC/POS bytes for the Sunmi printer over Bluetooth (BluetoothUtil.sendData).
 */
object SunMiESCUtil {

    /**
     * GS v 0 raster image of the bitmap; mode is the command's m byte (0 normal, 1 double width,
     * 2 double height, 3 both). A dot is printed where the pixel is dark and not transparent.
     */
    fun printBitmap(bitmap: Bitmap, mode: Int): ByteArray {
        val bytesPerRow = (bitmap.width + 7) / 8
        val data = ByteArray(8 + bytesPerRow * bitmap.height)
        byteArrayOf(0x1D, 0x76, 0x30, mode.toByte(), bytesPerRow.toByte(), (bytesPerRow shr 8).toByte(),
            bitmap.height.toByte(), (bitmap.height shr 8).toByte()).copyInto(data)
        for (y in 0 until bitmap.height) {
            for (x in 0 until bitmap.width) {
                val pixel = bitmap.getPixel(x, y)
                val luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000
                if (Color.alpha(pixel) >= 128 && luminance < 128) {
                    val index = 8 + y * bytesPerRow + x / 8
                    data[index] = (data[index].toInt() or (0x80 shr (x % 8))).toByte()
                }
            }
        }
        return data
    }

    /**
     * lineNum line feeds.
     */
    fun nextLine(lineNum: Int): ByteArray {
        return ByteArray(lineNum) { 0x0A }
    }
}
