/*
 * Renders the prepaid payment composable, feeding it the activity's orderId, nopol and amount as
 * read at each composition.
 */
package com.nordador.mobilecashier

import androidx.compose.runtime.Composable

@Composable
internal fun HandlePrepaidContent(activity: PaymentModuleActivity) {
    // The no-op callback discards results.
    CoolPrepaidPayment(
        orderId = activity.orderId,
        nopol = activity.nopol,
        amount = activity.amount,
        onSelection = NewIntentIndexNoop
    )
}
