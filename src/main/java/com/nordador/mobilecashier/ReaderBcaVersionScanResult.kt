/*
 * Stores a scanned BCA version string in the shared reader BCA version state, ignoring a null scan
 * result.
 */
package com.nordador.mobilecashier

import androidx.compose.runtime.MutableState

class ReaderBcaVersionScanResult(
    private val readerBcaVersionState: MutableState<String>
): (String?) -> Unit {
    override fun invoke(result: String?) {
        result?.let {
            SettingsActivity.setReaderBcaVersion(readerBcaVersionState, it)
        }
    }
}
