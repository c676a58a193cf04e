package com.ixritec.emvprocess.common;

/** A failed step, carrying the library return code that the transaction call returns. */
public class CommonException extends Exception {
    public int code;

    public CommonException(int code) {
        super("code " + code);
        this.code = code;
    }
}
