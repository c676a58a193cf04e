/*
 * Collapses the prepaid slave driver menu by setting its shared expanded state to false.
 */
package com.nordador.mobilecashier

import androidx.compose.runtime.MutableState

class PrepaidSlaveDriverDismissAction(
    private val prepaidSlaveDriverExpandedState: MutableState<Boolean>
): () -> Unit {
    override fun invoke() {
        prepaidSlaveDriverExpandedState.value = false
    }
}
