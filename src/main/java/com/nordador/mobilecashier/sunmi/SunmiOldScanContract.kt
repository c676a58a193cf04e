package com.nordador.mobilecashier.sunmi

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/**
 * An [ActivityResultContract] to prompt the user to take either an old Sunmi barcode scan
 * It returns the same string as [SunmiScanIntentResult].
 */
class SunmiOldScanContract : ActivityResultContract<SunmiOldScanOptions, SunmiScanIntentResult?>() {

    /**
     * Creates an intent for either barcode/QR code scan
     *
     * @param context application or activity context
     * @param input optional scanning preferences
     * @return the intent used to trigger the scanner
     */
    override fun createIntent(context: Context, input: SunmiOldScanOptions): Intent {
        return input.createScanIntent(context)
    }

    /**
     * Parses the raw result from the scanner Intent into an [SunmiScanIntentResult].
     *
     * @param resultCode  as returned by the Android framework
     * @param intent the received intent containing the barcode
     * @return an [SunmiScanIntentResult] with details of the scan or null
     */
    override fun parseResult(resultCode: Int, intent: Intent?): SunmiScanIntentResult? {
        return intent?.let { SunmiScanIntentResult.parseActivityResult(resultCode, it) }
    }
}
