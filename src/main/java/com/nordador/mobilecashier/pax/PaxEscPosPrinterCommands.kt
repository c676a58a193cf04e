/*
 * Builds ESC/POS printer commands on the given device connection, inheriting all behaviour from
 * EscPosPrinterCommands.
 */
package com.nordador.mobilecashier.pax

import android.content.Context
import com.dantsu.escposprinter.EscPosPrinterCommands
import com.dantsu.escposprinter.connection.DeviceConnection

class PaxEscPosPrinterCommands(context: Context, printerConnection: DeviceConnection) :
    EscPosPrinterCommands(printerConnection)
