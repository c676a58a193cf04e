// Stand-in for the PAX DAL IC/SAM reader's error: a slot call that failed.
package com.pax.dal.exceptions;

public class IccDevException extends Exception {
    public IccDevException(String message) {
        super(message);
    }
}
