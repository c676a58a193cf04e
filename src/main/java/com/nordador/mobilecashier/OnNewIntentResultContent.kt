/*
 * Composes the prepaid result screen from the first element of each holder array and the
 * activity's amount, and passes it three callbacks built from the same state.
 */
package com.nordador.mobilecashier

import androidx.compose.runtime.Composable
import com.nordador.dudikov.mybanklibrary.readerLib

internal class OnNewIntentResultContent(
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
        // Index 0 is read each time this composes. The arrays go to OnNewIntentRunBlocking as
        // references, not copies, so it works on the same cells.
        CoolPrepaidResultPreview(res,activity.amount,bank[0],cardNumber[0],balance[0],balanceAkhir[0],errorCode[0],
            NewIntentIndexNoop,OnNewIntentRunBlocking(activity,cardNumber,balance,repContent),OnNewIntentLedReset(reader))
    }
}
