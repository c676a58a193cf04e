/*
 * Puts the result preview on a full-screen Surface with the theme background and passes every
 * argument on unchanged. The parameter order differs from ResultTheme's, so callers must match
 * this order by position.
 */
package com.nordador.mobilecashier

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.nordador.dudikov.mybanklibrary.readerLib

@Composable
internal fun ResultSurface(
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
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        // Arguments go in this function's own order, which ResultPreviewContent shares.
        ResultPreviewContent(res, activity, errorCode, bank, cardNumber, balance, balanceAkhir, repContent, reader)
    }
}
