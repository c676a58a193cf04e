/*
 * Composable function object that draws a fixed prepaid result preview inside the app theme, on a
 * full-size surface in the background colour. It keeps a card reader only so that the preview's
 * last callback can put that reader's LEDs back to idle. The other two callbacks do nothing.
 */
package com.nordador.mobilecashier

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.nordador.dudikov.mybanklibrary.readerLib
import com.nordador.mobilecashier.ui.theme.MobileCashierTheme

class PrepaidPreviewTheme(
    private val reader: readerLib,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        MobileCashierTheme {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.background
            ) {
                // These arguments are positional, so their order must match
                // CoolPrepaidResultPreview's parameter list; a reordering there would silently
                // shift these fixed values onto other parameters.
                CoolPrepaidResultPreview(
                    false,
                    0,
                    -1,
                    "",
                    0,
                    0,
                    4100,
                    {},
                    {},
                    {
                        // Put the reader LEDs back to idle
                        reader.ledClrError()
                        reader.ledClrBusy()
                        reader.ledSetIdle()
                    }
                )
            }
        }
    }
}
