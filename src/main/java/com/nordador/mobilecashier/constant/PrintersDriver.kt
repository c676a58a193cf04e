/*
 * Lists printer driver names in a fixed order, plus a generic subset that is built from that list.
 */
package com.nordador.mobilecashier.constant

class PrintersDriver {
    companion object {
        private val listPrinterDrivers = arrayOf(
            "Esc/Pos Generic",
            "Sunmi Printer",
            "PAX DAL Printer",
            "Wepos-Wepoy"
        )
        /**
         * Built by index when the companion initialises, so it holds only the first entry,
         * "Esc/Pos Generic", and follows any reordering of listPrinterDrivers.
         */
        private val listGenericPrinterDrivers = arrayOf(
            listPrinterDrivers[0]
        )

        fun names(): Array<String> = listPrinterDrivers
        fun generic(): Array<String> = listGenericPrinterDrivers
    }
}
