package unnamed

import android.content.Context
import android.graphics.Bitmap
import com.pax.dal.IPrinter
import com.pax.dal.exceptions.PrinterDevException
import com.pax.neptunelite.api.NeptuneLiteUser

/**
 * The PAX terminal's built-in printer through the PAX DAL. Each call reports a printer error on
 * the log and goes on, so a job that fails half way still returns.
 */
class PaxPrinter private constructor(private val printer: IPrinter) {

    fun init() {
        try {
            printer.init()
        } catch (e: PrinterDevException) {
            e.printStackTrace()
        }
    }

    fun printBitmap(bitmap: Bitmap) {
        try {
            printer.printBitmap(bitmap)
        } catch (e: PrinterDevException) {
            e.printStackTrace()
        }
    }

    fun cutPaper(mode: Int) {
        try {
            printer.cutPaper(mode)
        } catch (e: PrinterDevException) {
            e.printStackTrace()
        }
    }

    /**
     * Prints what init started; returns the printer's status (0 printed), or -1 on a printer error.
     */
    fun start(): Int {
        return try {
            printer.start()
        } catch (e: PrinterDevException) {
            e.printStackTrace()
            -1
        }
    }

    companion object {
        private var instance: PaxPrinter? = null

        /**
         * The one PaxPrinter over the DAL's printer, or null when the PAX DAL is not available on
         * this device.
         */
        @Synchronized
        fun getInstance(context: Context): PaxPrinter? {
            if (instance == null) {
                try {
                    instance = PaxPrinter(NeptuneLiteUser.getInstance().getDal(context).printer)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return instance
        }
    }
}
