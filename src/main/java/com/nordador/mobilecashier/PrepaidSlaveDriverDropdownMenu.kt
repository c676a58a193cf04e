/*
 * Composes the slave prepaid reader port picker inside an exposed dropdown menu box. A read-only
 * text field anchors the menu and shows the selected name from the shared state. The shared
 * expanded state drives both the trailing icon and whether the menu is shown, and the menu items
 * are built from the context and both states.
 */
package com.nordador.mobilecashier

import android.content.Context
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

class PrepaidSlaveDriverDropdownMenu(
    private val prepaidSlaveDriverDeviceName: MutableState<String>,
    private val prepaidSlaveDriverExpandedState: MutableState<Boolean>,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: ExposedDropdownMenuBoxScope) {
        with(scope) {
            // menuAnchor marks the text field as the element the dropdown is positioned against.
            // It is only reachable inside the ExposedDropdownMenuBoxScope entered above.
            val modifier: Modifier = Modifier.menuAnchor()

            TextField(
                value = SettingsActivity.getPrepaidSlaveDriverDeviceName(prepaidSlaveDriverDeviceName),
                onValueChange = PrepaidSlaveDriverNameChanged,
                modifier = modifier,
                readOnly = true,
                label = { Text("Prepaid Reader Slave Port") },
                trailingIcon = { PrepaidSlaveDriverTrailingIcon(prepaidSlaveDriverExpandedState)() },
                singleLine = true
            )

            ExposedDropdownMenu(
                expanded = SettingsActivity.isPrepaidSlaveDriverExpanded(prepaidSlaveDriverExpandedState),
                onDismissRequest = remember {
                    PrepaidSlaveDriverDismissAction(prepaidSlaveDriverExpandedState)
                },
                content = { PrepaidSlaveDriverMenuItems(context, prepaidSlaveDriverDeviceName, prepaidSlaveDriverExpandedState)(this) }
            )
        }
    }
}
