/*
 * Opens a reader library for the selected prepaid driver on a background thread, adding the slave
 * driver when the checkbox is checked. It activates debug mode with the stored debug response.
 * Only if activation succeeds does it beep, then write the reader serial and the BCA version into
 * the shared states.
 */
package com.nordador.mobilecashier

import android.content.Context
import androidx.compose.runtime.MutableState
import com.nordador.dudikov.mybanklibrary.readerLib
import com.nordador.mobilecashier.constant.ReadrDrivers

class PrepaidReaderInfoThread(
    private val context: Context,
    private val hasSlavePrepaidCheckBoxState: MutableState<Boolean>,
    private val prepaidDriverDeviceName: MutableState<String>,
    private val prepaidSlaveDriverDeviceName: MutableState<String>,
    private val debugResponse: MutableState<String>,
    private val readerDriverVersionState: MutableState<String>,
    private val readerBcaVersionState: MutableState<String>
): Thread() {
    override fun run() {
        // Both branches pass true as the second argument and differ only in the added slave index.
        // Each index is the name's position in ReadrDrivers.names(), or -1 when the name is
        // absent.
        val theReader = if (
            SettingsActivity.isHasSlavePrepaidCheckBoxChecked(hasSlavePrepaidCheckBoxState)
        ) readerLib(
            context,
            true,
            ReadrDrivers.names().indexOf(
                SettingsActivity.getPrepaidDriverDeviceName(prepaidDriverDeviceName)
            ),
            ReadrDrivers.names().indexOf(
                SettingsActivity.getPrepaidSlaveDriverDeviceName(prepaidSlaveDriverDeviceName)
            )
        ) else readerLib(
            context,
            true,
            ReadrDrivers.names().indexOf(
                SettingsActivity.getPrepaidDriverDeviceName(prepaidDriverDeviceName)
            )
        )

        val debugState = theReader.nativeLibrary.activateDebug(
            context,
            SettingsActivity.getDebugResponse(debugResponse)
        )

        // When activation returns false nothing is written, so both version states keep their
        // previous values.
        if (debugState) {
            theReader.beep()
            // The readSN result is what gets stored as the driver version.
            val readerDriverVersion = theReader.nativeLibrary.readSN()
            SettingsActivity.setReaderDriverVersion(readerDriverVersionState, readerDriverVersion)

            val readerBcaVersion = theReader.bcaGetVersionDll()
            SettingsActivity.setReaderBcaVersion(readerBcaVersionState, readerBcaVersion)
        }
    }
}
