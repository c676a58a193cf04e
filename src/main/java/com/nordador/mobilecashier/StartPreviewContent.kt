/*
 * Shows the payment preview with two callbacks: a selector that sends the picked option and all
 * seven settings to the activity's prepaid or QRIS handler, and one that does nothing.
 */
package com.nordador.mobilecashier

import androidx.compose.runtime.Composable

internal class StartPreviewContent(
    private val activity: PaymentModuleActivity,
    private val certDebugRespons: String,
    private val hasSlavePrepaid: Boolean,
    private val prepaidDriver: String,
    private val prepaidSlaveDriver: String,
    private val hasPrepaid: Boolean,
    private val availPayMethod: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        CoolPaymentPreview(StartPreviewSelector(activity,certDebugRespons,hasSlavePrepaid,prepaidDriver,prepaidSlaveDriver,hasPrepaid,availPayMethod)
            , StartPreviewEmpty)
    }
}
