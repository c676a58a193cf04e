/*
 * Holds the settings for an offline PIN step: a retry count, an int flag for plain versus
 * enciphered PIN, and an OffPINSetting object, each stored by a plain getter/setter pair and
 * printed together by toString.
 */
package com.ixritec.emvprocess.bean;

public class OfflinePINParam {

    /**
     * Offline pin count retry.
     */
    private int retryCount;

    /**
     * Plain or cipher offline pin.
     */
    private int plainORcipher;

    private OffPINSetting offPINSetting;

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getPlainORcipher() {
        return plainORcipher;
    }

    public void setPlainORcipher(int plainORcipher) {
        this.plainORcipher = plainORcipher;
    }

    public OffPINSetting getOffPINSetting() {
        return offPINSetting;
    }

    public void setOffPINSetting(OffPINSetting offPINSetting) {
        this.offPINSetting = offPINSetting;
    }

    @Override
    public String toString() {
        // Calls offPINSetting.toString() directly, so setOffPINSetting must have been called first
        // or this throws NullPointerException.
        return "OfflinePINParam{" +
                "retryCount=" + retryCount +
                ", plainORcipher=" + plainORcipher +
                ", offPINSetting=" + offPINSetting.toString() +
                '}';
    }
}
