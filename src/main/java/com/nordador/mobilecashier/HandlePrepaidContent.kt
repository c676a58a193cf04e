package com.nordador.mobilecashier

import androidx.compose.runtime.Composable

@Composable
internal fun HandlePrepaidContent(activity: PaymentModuleActivity) {
    // activity.nopol fills the npwp parameter; the no-op callback discards results.
    CoolPrepaidPayment(
        orderID = activity.orderId,
        npwp = activity.nopol,
        amount = activity.amount,
        onResult = HandlePrepaidNoopIntLambda
    )
}
