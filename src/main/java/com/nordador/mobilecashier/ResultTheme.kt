/*
 * Wraps the result surface in MobileCashierTheme, so MaterialTheme values read below come from the
 * app theme.
 */
package com.nordador.mobilecashier

import androidx.compose.runtime.Composable

import com.nordador.dudikov.mybanklibrary.readerLib
import com.nordador.mobilecashier.ui.theme.MobileCashierTheme

@Composable
internal fun ResultTheme(
    errorCode: IntArray,
    bank: IntArray,
    cardNumber: Array<String>,
    balance: IntArray,
    balanceAkhir: IntArray,
    activity: PaymentModuleActivity,
    res: Boolean,
    repContent: Array<String>,
    reader: readerLib
) {
    MobileCashierTheme {
        // Reorders the arguments into ResultSurface's order, with res and activity first.
        ResultSurface(res, activity, errorCode, bank, cardNumber, balance, balanceAkhir, repContent, reader)
    }
}
