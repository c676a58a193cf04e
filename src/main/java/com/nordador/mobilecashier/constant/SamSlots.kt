/*
 * Supplies four SAM slot names through names() in slot order, so index 0 is "Sam Slot 1".
 */
package com.nordador.mobilecashier.constant

class SamSlots {
    companion object {
        private val listSamSlots = arrayOf(
            "Sam Slot 1",
            "Sam Slot 2",
            "Sam Slot 3",
            "Sam Slot 4"
        )

        fun names(): Array<String> = listSamSlots
    }
}
