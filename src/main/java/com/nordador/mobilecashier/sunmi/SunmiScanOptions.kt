package com.nordador.mobilecashier.sunmi

import android.content.Context
import android.content.Intent
import com.nordador.mobilecashier.activity.BarcodeFinderActivity

/**
 * Options for scanning both Barcode and QR Code using Sunmi API
 */
open class SunmiScanOptions{

    private var captureActivity: Class<*>? = null
    private val moreExtras = HashMap<String, Any?>(3)
    open fun createScanIntent(context: Context?): Intent {
        val intent = Intent(context, getCaptureActivity())
        return intent
    }

    /**
     * @return the {@link android.app.Activity} class responsible for performing the scan.
     */
    private fun getCaptureActivity() : Class<*>? {
        if (captureActivity == null) {
            captureActivity = getDefaultCaptureActivity()
        }
        return captureActivity
    }

    /**
     * @return the default capture activity class
     */
    private fun getDefaultCaptureActivity(): Class<*> {
        return BarcodeFinderActivity::class.java
    }


    /**
     * Adds a custom extra.
     *
     * @param key the extra's key
     * @param value the extra's value
     * @return this [SunmiScanOptions] for chaining config calls
     */
    private fun addExtra(key: String, value: Any?): SunmiScanOptions {
        moreExtras[key] = value
        return this
    }
}
