/*
 * Renders the prepaid result screen with fixed failure values (success false, bank -1, empty card
 * number, error code 4100) and reads no card or activity state. The reader is touched only when
 * the done action fires.
 */
package com.nordador.mobilecashier

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.nordador.dudikov.mybanklibrary.readerLib
import com.nordador.mobilecashier.ui.theme.MobileCashierTheme

/**
 * Needs only the reader, which the done action alone uses.
 */
class PrepaidResultPreviewContent(private val reader: readerLib) {

    @Composable
    operator fun invoke() {
        // Unlike PrepaidResultContent, this class applies MobileCashierTheme itself, so the
        // MaterialTheme background below comes from that theme.
        MobileCashierTheme {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.background
            ) {
                // Selection and update do nothing here. Only onDone touches the reader: it
                // clears the error and busy LEDs before setting idle.
                CoolPrepaidResultPreview(
                    success = false,
                    amount = 0,
                    bank = -1,
                    cardNumber = "",
                    balance = 0,
                    balanceAkhir = 0,
                    errorCode = 4100,
                    onSelection = {

                    },
                    onUpdate = {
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
}
