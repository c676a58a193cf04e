/*
 * Pairs QRIS API driver names with endpoint URLs, which are kept in two parallel arrays and
 * returned by names() and urls().
 */
package com.nordador.mobilecashier.constant

class QrisApiDrivers {
    companion object {
        private val listApiDrivers = arrayOf(
            "NORDADOR",
            "ITCN"
        )
        /**
         * Entry i here belongs to entry i in listApiDrivers, so both arrays must keep the same
         * order and length.
         */
        private val listEndPointUrl = arrayOf(
            "https://api-one.example",
            "https://api-two.example"
        )

        fun names(): Array<String> = listApiDrivers
        fun urls(): Array<String> = listEndPointUrl
    }
}
