/*
 * Supplies three reader protocol names, in a fixed order, through the companion object's names()
 * function.
 */
package com.nordador.mobilecashier.constant

class ReaderProtocols {
    companion object {
        private val listProtocolDrivers = arrayOf(
            "Multidaya Dinamika",
            "SoftOrb STI",
            "MKP",
        )

        fun names(): Array<String> = listProtocolDrivers
    }
}
