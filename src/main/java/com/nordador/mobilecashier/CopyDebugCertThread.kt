/*
 * Builds a native prepaid library for the selected reader driver on a background thread, adding
 * the slave driver when that checkbox is checked. It then generates a debug certificate, renders
 * it into the shared QR bitmap state and copies it to the clipboard as text.
 */
package com.nordador.mobilecashier

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.nordador.dudikov.mybanklibrary.nativeLib
import com.nordador.mobilecashier.constant.ReadrDrivers
import com.nordador.mobilecashier.utils.ImageUtils

class CopyDebugCertThread(
    private val context: Context,
    private val hasSlavePrepaidCheckBoxState: MutableState<Boolean>,
    private val prepaidDriverDeviceName: MutableState<String>,
    private val prepaidSlaveDriverDeviceName: MutableState<String>,
    private val qrisPicture: MutableState<Bitmap?>,
    private val clipboardManager: ClipboardManager
): Thread() {
    override fun run() {
        // Driver names become indices by their position in ReadrDrivers.names(). A name missing
        // from that list gives -1 from indexOf.
        val thePrepaid = if (SettingsActivity.isHasSlavePrepaidCheckBoxChecked(hasSlavePrepaidCheckBoxState))
            nativeLib(
                context,
                ReadrDrivers.names().indexOf(SettingsActivity.getPrepaidDriverDeviceName(prepaidDriverDeviceName)),
                ReadrDrivers.names().indexOf(SettingsActivity.getPrepaidSlaveDriverDeviceName(prepaidSlaveDriverDeviceName))
            )
        else nativeLib(context, ReadrDrivers.names().indexOf(SettingsActivity.getPrepaidDriverDeviceName(prepaidDriverDeviceName)))

        val debugCert = thePrepaid.generateDebugCert()

        qrisPicture.value = ImageUtils().encodeAsQrBitmap(debugCert)
        // The !! throws a NullPointerException here if generateDebugCert returned null, and the
        // clipboard is then left unchanged.
        clipboardManager.setText(AnnotatedString(debugCert!!))
    }
}
