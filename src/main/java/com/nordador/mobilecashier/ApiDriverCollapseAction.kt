/*
 * Closes the API driver dropdown by setting its shared expanded state to false through
 * SettingsActivity.
 */
package com.nordador.mobilecashier

import androidx.compose.runtime.MutableState

class ApiDriverCollapseAction(
    private val apiDriverExpandedState: MutableState<Boolean>
): () -> Unit {
    override fun invoke() {
        SettingsActivity.setApiDriverExpanded(apiDriverExpandedState, false)

    }
}
