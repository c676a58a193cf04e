/*
 * Stores a scanned reader driver version string in the shared driver version state. A null scan
 * result leaves it unchanged.
 */
package com.nordador.mobilecashier

import androidx.compose.runtime.MutableState

class ReaderDriverVersionScanResult(
    private val readerDriverVersionState: MutableState<String>
): (String?) -> Unit {
    override fun invoke(result: String?) {
        result?.let {
            SettingsActivity.setReaderDriverVersion(readerDriverVersionState, it)
        }
    }
}
