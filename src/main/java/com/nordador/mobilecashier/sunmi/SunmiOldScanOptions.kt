/*
 * Builds the scan intent from an action string alone, with no target class, and does not use the
 * context argument.
 */
package com.nordador.mobilecashier.sunmi

import android.content.Context
import android.content.Intent

/**
 * Options for scanning Old Sunmi Barcode
 */
class SunmiOldScanOptions : SunmiScanOptions() {

    override fun createScanIntent(context: Context?): Intent {
        val intent = Intent("com.summi.scan")
        return intent
    }
}
