package com.nordador.mobilecashier

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.nordador.dudikov.mybanklibrary.readerLib
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Each array is read only at index 0, so every array must hold at least one element when this
 * composes, or indexing throws.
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
                    runBlocking {
                        // runBlocking waits for this launched block, so the click handler holds
                        // its thread until updatePrepaid returns.
                        launch {
                            updatePrepaidTransaction(activity, cardNumber, balance, repContent)
                        }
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
