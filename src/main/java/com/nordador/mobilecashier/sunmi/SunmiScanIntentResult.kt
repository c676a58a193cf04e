/*
 * Holds the scanned text and the intent it came from, as returned by each scan contract's
 * parseResult.
 */
package com.nordador.mobilecashier.sunmi

import android.content.Intent

class SunmiScanIntentResult @JvmOverloads constructor(
    /** The scanned contents. */
    val contents: String? = null,
    /** The originating Intent. */
    val originalIntent: Intent? = null) {

    constructor(intent: Intent) : this(null, intent)

    override fun toString(): String {
        return "\n            Contents: $contents\n            Original intent: $originalIntent"
    }

    companion object {
        fun parseActivityResult(
            resultCode: Int,
            intent: Intent): SunmiScanIntentResult
        {
            // A result code of 0 or more, such as 0, takes contents from the "Barcode" string
            // extra, which may itself be null. A negative code, such as -1, gives null contents
            // and keeps only the intent.
            return if (resultCode >= 0) {
                SunmiScanIntentResult(intent.getStringExtra("Barcode"), intent)
            } else {
                SunmiScanIntentResult(intent)
            }
        }
    }

}
