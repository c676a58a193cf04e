package com.nordador.mobilecashier

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.nordador.dudikov.mybanklibrary.readerLib
import com.nordador.mobilecashier.ui.theme.MobileCashierTheme

/**
 * Renders the prepaid result screen with fixed values, so no card read or transaction is needed to
 * show it.
 */
class PrepaidResultPreviewContent(private val reader: readerLib) {

    @Composable
    operator fun invoke() {
        MobileCashierTheme {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.background
            ) {
                // Print and done do nothing here. Only going back home touches the reader: it
                // clears the error and busy LEDs before setting idle.
                CoolPrepaidResultPreview(
                    isSuppliedLocal = false,
                    amountLocal = 0,
                    bankLocal = -1,
                    cardNumberLocal = "",
                    balanceLocal = 0,
                    balanceAkhirLocal = 0,
                    errorCode = 4100,
                    onPrintClicked = {

                    },
                    onDoneClicked = {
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
}
