/*
 * Builds the dropdown entries for choosing a secondary reader driver and writes the choice into
 * state objects that the caller supplies and reads back.
 */
package com.nordador.mobilecashier

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.nordador.mobilecashier.constant.ReadrDrivers

/**
 * One item per secondary reader driver; a pick stores its name and closes the menu.
 */
class PrepaidSlaveDriverMenuItems(
    private val context: Context,
    private val prepaidSlaveDriverDeviceName: MutableState<String>,
    private val prepaidSlaveDriverExpandedState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Names are fetched again on each composition and listed in the order given. A name that
        // appears twice shows as two items, and both store the same text.
        ReadrDrivers.namesSecondary().forEach { name ->
            DropdownMenuItem(
                text = { Text(name) },
                onClick = {
                    prepaidSlaveDriverDeviceName.value = name
                    prepaidSlaveDriverExpandedState.value = false
                }
            )
        }
    }
}
