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
                isSuppliedLocal = stsResp,
                amountLocal = activity.amount,
                bankLocal = bank[0],
                cardNumberLocal = cardNumber[0],
                balanceLocal = balance[0],
                balanceAkhirLocal = balanceAkhir[0],
                errorCode = errorCode[0],
                onPrintClicked = {

                },
                onDoneClicked = {
                    runBlocking {
                        // runBlocking waits for this launched block, so the click handler holds
                        // its thread until updatePrepaid returns.
                        launch {
                            // Card number, balance and receipt content are copied onto trx before
                            // updatePrepaid, which is passed that same trx.
                            activity.trx.no_kartu = cardNumber[0]
                            activity.trx.saldo = balance[0]
                            activity.trx.rep_content = repContent[0]
                            activity.updatePrepaid(activity.trx )
                        }
                    }
                },
                onBackHome = {
                    reader.ledClrError()
                    reader.ledClrBusy()
                    reader.ledSetIdle()
                }
            )
        }
    }
}
