// Stand-in for the PAX DAL printer's error: a printer call that failed.
package com.pax.dal.exceptions;

public class PrinterDevException extends Exception {
    public PrinterDevException(String message) {
        super(message);
    }
}
