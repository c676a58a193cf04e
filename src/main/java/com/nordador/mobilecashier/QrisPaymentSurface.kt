/*
 * Composable function object that shows the QRIS payment screen on a full-size surface in the
 * background colour. User, order and amount details are read from the activity on each
 * composition. The prepaid and payment-method settings given to the constructor are used only by
 * the selection callback, which reopens the chooser through startPreview with those same values.
 */
package com.nordador.mobilecashier

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class QrisPaymentSurface(
    private val activity: PaymentModuleActivity,
    private val hasPrepaid: Boolean,
    private val availPayMethod: Int,
    private val certDebugRespons: String,
    private val hasSlavePrepaid: Boolean,
    private val prepaidDriver: String,
    private val prepaidSlaveDriver: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // No MobileCashierTheme is applied here, so the colour scheme comes from whatever theme
        // encloses this composable.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            // The constructor values are passed unchanged to startPreview when the QRIS screen
            // goes back to the chooser.
            CoolQrisPayment(
                user = activity.user,
                software = activity.software,
                trx = activity.trx,
                hasPrepaid = hasPrepaid,
                siteId = activity.siteId,
                orderId = activity.orderId,
                nopol = activity.nopol,
                amount = activity.amount,
                onSelection = {
                    activity.startPreview(
                        hasPrepaid = hasPrepaid,
                        availPayMethod = availPayMethod,
                        certDebugRespons = certDebugRespons,
                        hasSlavePrepaid = hasSlavePrepaid,
                        prepaidDriver = prepaidDriver,
                        prepaidSlaveDriver = prepaidSlaveDriver
                    )
                }
            )
        }
    }
}
