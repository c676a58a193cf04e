/*
 * Supplies a fixed, ordered list of barcode scanner driver display names through the companion
 * object's names() function.
 */
package com.nordador.mobilecashier.constant

class BarcodeDrivers {
    companion object {
        private val listbarcodeDrivers = arrayOf(
            "zXing Scanner (zxing-android)",
            "sunMi Scanner (libsunmiscan)",
        )

        fun names(): Array<String> = listbarcodeDrivers
    }
}
