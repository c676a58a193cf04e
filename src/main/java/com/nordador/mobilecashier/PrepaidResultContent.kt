/*
 * Shows the outcome of a prepaid card transaction by passing the first element of each result
 * array, the activity's amount and the success flag to CoolPrepaidResultPreview. The update action
 * hands the full card-number, balance and response arrays to updatePrepaidTransaction, and the
 * done action clears the reader's error and busy LEDs before setting idle.
 */
package com.nordador.mobilecashier

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.nordador.dudikov.mybanklibrary.readerLib
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every array parameter must hold at least one element, because composition reads index 0 of each
 * and an empty array throws.
 */
class PrepaidResultContent(
    private val activity: PaymentModuleActivity,
    private val errorCode: IntArray,
    private val bank: IntArray,
    private val cardNumber: Array<String>,
    private val balance: IntArray,
    private val balanceAkhir: IntArray,
    private val stsResp: Boolean,
    private val repContent: Array<String>,
    private val reader: readerLib
) {

    @Composable
    operator fun invoke() {
        // The scope is bound to this composition, so an update still running when the screen
        // leaves composition is cancelled.
        val scope = rememberCoroutineScope()
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            CoolPrepaidResultPreview(
                success = stsResp,
                amount = activity.amount,
                bank = bank[0],
                cardNumber = cardNumber[0],
                balance = balance[0],
                balanceAkhir = balanceAkhir[0],
                errorCode = errorCode[0],
                onSelection = {

                },
                onUpdate = {
                    // The update runs on a background dispatcher, so the click handler returns at once.
                    scope.launch(Dispatchers.IO) {
                        updatePrepaidTransaction(activity, cardNumber, balance, repContent)
                    }
                },
                onDone = {
                    reader.ledClrError()
                    reader.ledClrBusy()
                    reader.ledSetIdle()
                }
            )
        }
    }
}
