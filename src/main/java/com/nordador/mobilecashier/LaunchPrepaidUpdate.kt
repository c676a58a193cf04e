/*
 * Starts a coroutine in the receiver scope that runs the prepaid transaction update and returns
 * without waiting for it.
 */
package com.nordador.mobilecashier

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.LaunchPrepaidUpdate(
    activity: PaymentModuleActivity,
    cardNumber: Array<String>,
    balance: IntArray,
    repContent: Array<String>
) {
    launch {
        updatePrepaidTransaction(activity, cardNumber, balance, repContent)
    }
}
