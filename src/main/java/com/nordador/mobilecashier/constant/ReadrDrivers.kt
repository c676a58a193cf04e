/*
 * Keeps thirteen card reader driver names and two subsets chosen from them by index. Both subsets
 * copy entries from listReaderDrivers when the companion initialises. Inserting or reordering
 * entries in the full list therefore changes which names the subsets contain.
 */
package com.nordador.mobilecashier.constant

class ReadrDrivers {
    companion object {
        private val listReaderDrivers = arrayOf(
            "Android NFC Native 1.00", //0
            "PAX PaxNeptuneLiteApi_V2.01", //1
            "Wepoy SDK4BaseBinderV2.0", //2
            "Z91 POS2.8.8.180524", //3
            "SunMi P1", //4
            "Verifone 1.1.1", //5
            "Ingenico usdk_api_aidl_v1.0.8.2017070501", //6
            "PAX D130 External Reader", //7
            "SunMi P2", //8
            "SunMi V1s-V2", //9
            "P18q_x1", //10
            "Ixritec SDK4BaseBinderV2.1.5", //11
            "D8-N USB SDK 1.08 EN" //12
        )
        /**
         * Takes indices 0, 1, 2, 5, 6, 7, 8, 11 and 12, leaving out 3, 4, 9 and 10.
         */
        private val listPrimaryDrivers = arrayOf(
            listReaderDrivers[0],
            listReaderDrivers[1],
            listReaderDrivers[2],
            listReaderDrivers[5],
            listReaderDrivers[6],
            listReaderDrivers[7],
            listReaderDrivers[8],
            listReaderDrivers[11],
            listReaderDrivers[12]
        )

        /**
         * Takes indices 7, 8, 11 and 12, each of which also appears in listPrimaryDrivers.
         */
        private val listSecondaryDrivers = arrayOf(
            listReaderDrivers[7],
            listReaderDrivers[8],
            listReaderDrivers[11],
            listReaderDrivers[12]
        )

        fun names(): Array<String> = listReaderDrivers
        fun namesPrimary(): Array<String> = listPrimaryDrivers
        fun namesSecondary(): Array<String> = listSecondaryDrivers
    }
}
