/*
 * Extends the escposprinter library's ESC/POS command builder so that turning underline on or off
 * returns this class's own fixed byte arrays instead of the library's.
 */
package com.nordador.mobilecashier.sunmi

import com.dantsu.escposprinter.EscPosPrinterCommands
import com.dantsu.escposprinter.connection.DeviceConnection

class SunmiEscPosPrinterCommands(printerConnection: DeviceConnection) :
    EscPosPrinterCommands(printerConnection){

    private val TEXT_UNDERLINE_ON = byteArrayOf()

    private val TEXT_UNDERLINE_OFF = byteArrayOf()

    override fun setTextUnderlineOff(): ByteArray {
        return TEXT_UNDERLINE_OFF
    }

    override fun setTextUnderlineOn(): ByteArray {
        return TEXT_UNDERLINE_ON
    }

}
