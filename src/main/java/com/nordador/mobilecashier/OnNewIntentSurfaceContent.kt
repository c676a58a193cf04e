/*
 * Wraps the prepaid result screen in a full-size Material 3 Surface painted in the theme's
 * background colour, and forwards every constructor value to it unchanged.
 */
package com.nordador.mobilecashier

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.nordador.dudikov.mybanklibrary.readerLib

internal class OnNewIntentSurfaceContent(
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
        // A new OnNewIntentResultContent is built and invoked each time this lambda composes. The
        // background colour comes from the nearest enclosing MaterialTheme, so what wraps this
        // decides it.
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background,content = { OnNewIntentResultContent(errorCode,bank,cardNumber,balance,balanceAkhir,activity,res,repContent,reader)() })
    }
}
