/*
 * Handles the copy debug certificate click. It starts a CopyDebugCertThread with the shared reader
 * selection states, the QR bitmap state and the clipboard, then returns without waiting for that
 * thread.
 */
package com.nordador.mobilecashier

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager

class CopyDebugCertClickAction(
    private val context: Context,
    private val hasSlavePrepaidCheckBoxState: MutableState<Boolean>,
    private val prepaidDriverDeviceName: MutableState<String>,
    private val prepaidSlaveDriverDeviceName: MutableState<String>,
    private val qrisPicture: MutableState<Bitmap?>,
    private val clipboardManager: ClipboardManager
) : () -> Unit {
    override fun invoke() {
        CopyDebugCertThread(
            context,
            hasSlavePrepaidCheckBoxState,
            prepaidDriverDeviceName,
            prepaidSlaveDriverDeviceName,
            qrisPicture,
            clipboardManager
        )
            .start()

        // The toast appears as soon as the thread starts, before the certificate is generated,
        // copied or drawn as a QR code.
        Toast.makeText(context, "Debug Token Tersalin", Toast.LENGTH_SHORT).show()
    }
}
