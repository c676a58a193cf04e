package com.nordador.mobilecashier

import kotlinx.coroutines.runBlocking

/**
 * Writes the card result into the activity's transaction and sends it on its own thread,
 * which blocks until the update coroutine has finished.
 */
internal class RunBlockingPrepaidUpdate(
    private val activity: PaymentModuleActivity,
    private val cardNumber: Array<String>,
    private val balance: IntArray,
    private val repContent: Array<String>
) : () -> Unit {
    override fun invoke() {
        // runBlocking waits for the launched child, so that thread is held until updatePrepaid
        // returns, while the caller goes on.
        Thread {
            runBlocking {
                LaunchPrepaidUpdate(activity, cardNumber, balance, repContent)
            }
        }.start()
    }
}
