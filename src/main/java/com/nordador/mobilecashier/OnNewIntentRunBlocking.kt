package com.nordador.mobilecashier

import kotlinx.coroutines.runBlocking

internal class OnNewIntentRunBlocking(
    private val activity: PaymentModuleActivity,
    private val cardNumber: Array<String>,
    private val balance: IntArray,
    private val repContent: Array<String>,
) : () -> Unit {
    override fun invoke() {
        // Runs on its own thread, which blocks until the launched body and all its children
        // complete, so the click handler returns at once.
        Thread { runBlocking(block = OnNewIntentLaunchAction(activity, cardNumber, balance, repContent)) }.start()
    }
}
