// Stand-in for the PAX DAL printer interface: the calls unnamed.PaxPrinter makes on the terminal's
// printer. The PAX device stand-in implements it.
package com.pax.dal;

import android.graphics.Bitmap;

import com.pax.dal.exceptions.PrinterDevException;

public interface IPrinter {
    /** Clears the print buffer. */
    void init() throws PrinterDevException;

    /** Adds the bitmap to the print buffer. */
    void printBitmap(Bitmap bitmap) throws PrinterDevException;

    /** Adds a paper cut of the given mode (0 full, 1 partial) to the print buffer. */
    void cutPaper(int mode) throws PrinterDevException;

    /** Prints the buffer; returns the printer status, 0 when printed. */
    int start() throws PrinterDevException;
}
