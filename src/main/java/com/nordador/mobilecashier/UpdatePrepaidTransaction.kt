/*
 * Copies element 0 of each array into the activity's transaction, then passes it to updatePrepaid.
 */
package com.nordador.mobilecashier

fun updatePrepaidTransaction(
    activity: PaymentModuleActivity,
    cardNumber: Array<String>,
    balance: IntArray,
    repContent: Array<String>
) {
    // An empty array throws here or below, after any earlier fields were already set.
    activity.trx.no_kartu = cardNumber[0]
    activity.trx.saldo = balance[0]
    activity.trx.rep_content = repContent[0]
    activity.updatePrepaid(
        transaction = activity.trx
    )
}
