/*
 * Returns the reader's LEDs to idle: it clears error and busy first, then sets idle.
 */
package com.nordador.mobilecashier

import com.nordador.dudikov.mybanklibrary.readerLib

internal class OnNewIntentLedReset(private val reader: readerLib) : () -> Unit {
    override fun invoke() {
        reader.ledClrError();reader.ledClrBusy();reader.ledSetIdle()
    }
}
