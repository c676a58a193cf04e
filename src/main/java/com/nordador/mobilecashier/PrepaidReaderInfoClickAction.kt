/*
 * Handles the prepaid reader info click by starting a PrepaidReaderInfoThread with the shared
 * driver selection, debug response and version states. The reader work runs on that thread, which
 * writes the version fields itself.
 */
package com.nordador.mobilecashier

import android.content.Context
import androidx.compose.runtime.MutableState

class PrepaidReaderInfoClickAction(
    private val context: Context,
    private val hasSlavePrepaidCheckBoxState: MutableState<Boolean>,
    private val prepaidDriverDeviceName: MutableState<String>,
    private val prepaidSlaveDriverDeviceName: MutableState<String>,
    private val debugResponse: MutableState<String>,
    private val readerDriverVersionState: MutableState<String>,
    private val readerBcaVersionState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        PrepaidReaderInfoThread(
            context,
            hasSlavePrepaidCheckBoxState,
            prepaidDriverDeviceName,
            prepaidSlaveDriverDeviceName,
            debugResponse,
            readerDriverVersionState,
            readerBcaVersionState
        ).start()
    }
}
