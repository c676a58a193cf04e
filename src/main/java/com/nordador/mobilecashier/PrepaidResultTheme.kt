/*
 * Composable function object that wraps the prepaid result screen in the app theme. Each time it
 * composes, it builds a PrepaidResultContent from the constructor values and invokes it at once;
 * res is passed on under the name stsResp.
 */
package com.nordador.mobilecashier

import androidx.compose.runtime.Composable

import com.nordador.dudikov.mybanklibrary.readerLib
import com.nordador.mobilecashier.ui.theme.MobileCashierTheme

class PrepaidResultTheme(
    private val errorCode: IntArray,
    private val bank: IntArray,
    private val cardNumber: Array<String>,
    private val balance: IntArray,
    private val balanceAkhir: IntArray,
    private val activity: PaymentModuleActivity,
    private val res: Boolean,
    private val repContent: Array<String>,
    private val reader: readerLib
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        MobileCashierTheme {
            PrepaidResultContent(
                errorCode = errorCode,
                bank = bank,
                cardNumber = cardNumber,
                balance = balance,
                balanceAkhir = balanceAkhir,
                activity = activity,
                stsResp = res,
                repContent = repContent,
                reader = reader
            )()
        }
    }
}
