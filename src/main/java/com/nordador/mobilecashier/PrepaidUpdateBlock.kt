package com.nordador.mobilecashier

internal fun PrepaidUpdateBlock(
    activity: PaymentModuleActivity,
    cardNumber: Array<String>,
    balance: IntArray,
    repContent: Array<String>
) {
    // Reads index 0 of each array; an empty array throws IndexOutOfBoundsException.
    activity.trx.no_kartu = cardNumber[0]
    activity.trx.saldo = balance[0]
    activity.trx.rep_content = repContent[0]
    activity.updatePrepaid(activity.trx)
}
