/*
 * Fills the screen with a Material 3 Surface in the theme's background colour and composes the
 * payment preview inside it, built from the seven constructor values.
 */
package com.nordador.mobilecashier

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class StartPreviewSurface(
    private val activity: PaymentModuleActivity,
    private val certDebugRespons: String,
    private val hasSlavePrepaid: Boolean,
    private val prepaidDriver: String,
    private val prepaidSlaveDriver: String,
    private val hasPrepaid: Boolean,
    private val availPayMethod: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // StartPreviewContent is created and invoked inside the Surface's content lambda, so the
        // preview is laid out within the full-size Surface.
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background,content = { StartPreviewContent(activity,certDebugRespons,hasSlavePrepaid,prepaidDriver,prepaidSlaveDriver,hasPrepaid,availPayMethod)() })
    }
}
