/*
 * Wraps the prepaid payment content in a full-screen Surface painted with the theme's background
 * color.
 */
package com.nordador.mobilecashier

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun HandlePrepaidSurface(activity: PaymentModuleActivity) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        // The background follows whichever MaterialTheme encloses this call.
        HandlePrepaidContent(activity)
    }
}
