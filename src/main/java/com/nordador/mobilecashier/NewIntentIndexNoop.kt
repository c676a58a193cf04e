/*
 * Function object that takes an Int index and does nothing with it.
 */
package com.nordador.mobilecashier

object NewIntentIndexNoop : (Int) -> Unit {
    override fun invoke(p1: Int) {
        return
    }
}
