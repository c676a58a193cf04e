// Stand-in for the PAX DAL contactless reader's error: a card call that failed.
package com.pax.dal.exceptions;

public class PiccDevException extends Exception {
    public PiccDevException(String message) {
        super(message);
    }
}
