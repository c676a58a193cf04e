// Stand-in for the ESC/POS printer library's image tag helper: the hexadecimal text that goes
// between <img> and </img> in formatted text.
package com.dantsu.escposprinter.textparser;

import android.graphics.Bitmap;

import com.dantsu.escposprinter.EscPosPrinter;

public class PrinterTextParserImg {

    /**
     * The printer's image command for this bitmap, as upper-case hexadecimal.
     */
    public static String bitmapToHexadecimalString(EscPosPrinter printer, Bitmap bitmap, boolean gradient) {
        byte[] bytes = printer.getPrinterCommands().bitmapToBytes(bitmap, gradient);
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
