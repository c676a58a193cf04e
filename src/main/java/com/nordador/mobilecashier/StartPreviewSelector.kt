/*
 * Routes a chosen payment option to the activity: option 0 goes to the prepaid handler, and any
 * other value goes to the QRIS handler.
 */
package com.nordador.mobilecashier

internal class StartPreviewSelector(
    private val activity: PaymentModuleActivity,
    private val certDebugRespons: String,
    private val hasSlavePrepaid: Boolean,
    private val prepaidDriver: String,
    private val prepaidSlaveDriver: String,
    private val hasPrepaid: Boolean,
    private val availPayMethod: Int,
) : (Int) -> Unit {
    override fun invoke(option: Int) {
        if (option==0){
            activity.handlePrepaid(certDebugRespons,hasSlavePrepaid,prepaidDriver,prepaidSlaveDriver);
        } else {
            // Any non-zero option, such as 1 or -1, lands here. Only the QRIS handler also
            // receives hasPrepaid and availPayMethod.
            activity.handleQris(hasPrepaid,availPayMethod,certDebugRespons,hasSlavePrepaid,prepaidDriver,prepaidSlaveDriver);
        }
    }
}
