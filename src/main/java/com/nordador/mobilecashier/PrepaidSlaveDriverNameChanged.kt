package com.nordador.mobilecashier

/**
 * Edits reported here are dropped; the slave port changes only through a menu pick.
 */
object PrepaidSlaveDriverNameChanged: (String) -> Unit {
    override fun invoke(it: String) {
        // do nothing
    }
}
