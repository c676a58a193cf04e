/*
 * Runs updatePrepaidTransaction with the activity and the shared arrays inside a new coroutine.
 */
package com.nordador.mobilecashier

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OnNewIntentLaunchAction(
    private val activity: PaymentModuleActivity,
    private val cardNumber: Array<String>,
    private val balance: IntArray,
    private val repContent: Array<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Launched as a child of scope, so whoever blocks on that scope waits for it to finish.
        scope.launch { updatePrepaidTransaction(activity, cardNumber, balance, repContent) }
    }
}
