/*
 * Accepts an API driver selection string and ignores it, changing no state.
 */
package com.nordador.mobilecashier

object ApiDriverSelectionChanged: (String) -> Unit {
    override fun invoke(it: String) {
        // do nothing
    }
}
