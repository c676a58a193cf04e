package com.ixritec.emvprocess.bean;

/**
 * CLType starts null. Each subclass decides which types VerifyValidity accepts.
 */
public abstract class CLAIDData {

    // AID PARAM
    public String CLType = null;

    /**
     * @param CLType The contactless type to check.
     * @return true if valid, false otherwise
     */
    public abstract boolean VerifyValidity(String CLType);
}
