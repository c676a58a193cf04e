// Stand-in for the PAX DAL magnetic stripe reader's error: a reader call that failed.
package com.pax.dal.exceptions;

public class MagDevException extends Exception {
    public MagDevException(String message) {
        super(message);
    }
}
