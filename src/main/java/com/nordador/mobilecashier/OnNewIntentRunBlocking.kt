package com.nordador.mobilecashier

import kotlinx.coroutines.runBlocking

internal class OnNewIntentRunBlocking(
    private val activity: PaymentModuleActivity,
    private val cardNumber: Array<String>,
    private val balance: IntArray,
    private val repContent: Array<String>,
) : () -> Unit {
    override fun invoke() {
        // Blocks the calling thread until the launched body and all its children complete.
        runBlocking(block = OnNewIntentLaunchAction(activity, cardNumber, balance, repContent))
    }
}
