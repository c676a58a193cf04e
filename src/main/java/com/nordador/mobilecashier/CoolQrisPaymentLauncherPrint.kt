package com.nordador.mobilecashier

import androidx.activity.result.ActivityResult

/**
 * Returns Unit for every result code and changes no state.
 */
internal object CoolQrisPaymentLauncherPrint : (ActivityResult) -> Unit {
    override fun invoke(activityResult: ActivityResult) {
        // the outcome of this check is not used
        arrayOf(1,2).contains(activityResult.resultCode)
    }
}
