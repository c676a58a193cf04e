/*
 * Draws the trailing icon of the prepaid slave driver's exposed dropdown menu, expanded or not as
 * SettingsActivity.isPrepaidSlaveDriverExpanded reads the shared state.
 */
package com.nordador.mobilecashier

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class PrepaidSlaveDriverTrailingIcon(
    private val prepaidSlaveDriverExpandedState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        ExposedDropdownMenuDefaults.TrailingIcon(
            expanded = SettingsActivity.isPrepaidSlaveDriverExpanded(prepaidSlaveDriverExpandedState),
        )
    }
}
