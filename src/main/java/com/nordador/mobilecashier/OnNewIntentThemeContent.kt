/*
 * Applies MobileCashierTheme around OnNewIntentSurfaceContent, so the Surface and everything
 * inside it take their colours from that theme.
 */
package com.nordador.mobilecashier

import androidx.compose.runtime.Composable
import com.nordador.dudikov.mybanklibrary.readerLib
import com.nordador.mobilecashier.ui.theme.MobileCashierTheme

internal class OnNewIntentThemeContent(
    private val errorCode: IntArray,
    private val bank: IntArray,
    private val cardNumber: Array<String>,
    private val balance: IntArray,
    private val balanceAkhir: IntArray,
    private val activity: PaymentModuleActivity,
    private val res: Boolean,
    private val repContent: Array<String>,
    private val reader: readerLib,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The theme must enclose the Surface, because the Surface reads MaterialTheme.colorScheme
        // from inside it.
        MobileCashierTheme(content = { OnNewIntentSurfaceContent(errorCode,bank,cardNumber,balance,balanceAkhir,activity,res,repContent,reader)() })
    }
}
