package com.nordador.mobilecashier.sunmi

import android.content.Context
import android.content.Intent

/**
 * Options for scanning both Barcode and QR Code using New Sunmi API
 */
class SunmiQrScanOptions : SunmiScanOptions() {

    override fun createScanIntent(context: Context?): Intent {
        val intent = Intent("com.sunmi.scanner.qrscanner")
        return intent
    }
}
