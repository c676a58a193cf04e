/*
 * Shows the prepaid result screen from the first element of each array. onUpdate sends the
 * transaction on a background thread, and onDone resets the reader LEDs.
 */
package com.nordador.mobilecashier

import androidx.compose.runtime.Composable

import com.nordador.dudikov.mybanklibrary.readerLib

@Composable
internal fun ResultPreviewContent(
    res: Boolean,
    activity: PaymentModuleActivity,
    errorCode: IntArray,
    bank: IntArray,
    cardNumber: Array<String>,
    balance: IntArray,
    balanceAkhir: IntArray,
    repContent: Array<String>,
    reader: readerLib
) {
    // Each array needs at least one element, because index 0 is read on every composition.
    // onUpdate gets the arrays themselves, so it sees their contents when it runs.
    CoolPrepaidResultPreview(
        success = res,
        amount = activity.amount,
        bank = bank[0],
        cardNumber = cardNumber[0],
        balance = balance[0],
        balanceAkhir = balanceAkhir[0],
        errorCode = errorCode[0],
        onSelection = NewIntentIndexNoop,
        onUpdate = RunBlockingPrepaidUpdate(activity, cardNumber, balance, repContent),
        onDone = ResetReaderLed(reader)
    )
}
