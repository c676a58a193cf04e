package com.nordador.mobilecashier

import com.nordador.dudikov.mybanklibrary.readerLib

/** Clears the reader's error and busy LEDs and sets it back to idle. */
internal class ResetReaderLed(
    private val reader: readerLib
) : () -> Unit {
    override fun invoke() {
        // Both indicators are cleared first, so idle is the last state set.
        reader.ledClrError()
        reader.ledClrBusy()
        reader.ledSetIdle()
    }
}
