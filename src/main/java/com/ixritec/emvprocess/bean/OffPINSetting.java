/*
 * Gathers settings for offline PIN entry: timeout, PIN length bounds, an exponent and public key
 * bytes, and bypass, layout and buzzer switches, all with plain accessors. toString renders the
 * key bytes as hex through ByteUtil.bytes2HexString.
 */
package com.ixritec.emvprocess.bean;

import com.ixritec.emvprocess.utils.ByteUtil;

public class OffPINSetting {

    private int timeOut;
    /**
     * Both length bounds are stored as given; nothing here orders them or limits their range.
     */
    private int minPINLength;
    private int maxPINLength;
    private int exponent;
    /**
     * The setter keeps the caller's array reference without copying. Later changes to that array
     * therefore show up here and in toString.
     */
    private byte[] publicKeyModule;
    /**
     * All boolean switches default to false, and timeOut, the length bounds and exponent default
     * to 0 until set.
     */
    private boolean isBypass;

    private boolean isFixLayout;
    private boolean isBuzzer;

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public int getMinPINLength() {
        return minPINLength;
    }

    public void setMinPINLength(int minPINLength) {
        this.minPINLength = minPINLength;
    }

    public int getMaxPINLength() {
        return maxPINLength;
    }

    public void setMaxPINLength(int maxPINLength) {
        this.maxPINLength = maxPINLength;
    }

    public int getExponent() {
        return exponent;
    }

    public void setExponent(int exponent) {
        this.exponent = exponent;
    }

    public byte[] getPublicKeyModule() {
        return publicKeyModule;
    }

    public void setPublicKeyModule(byte[] publicKeyModule) {
        this.publicKeyModule = publicKeyModule;
    }

    public boolean isBypass() {
        return isBypass;
    }

    public void setBypass(boolean bypass) {
        isBypass = bypass;
    }

    public boolean isFixLayout() {
        return isFixLayout;
    }

    public void setFixLayout(boolean fixLayout) {
        isFixLayout = fixLayout;
    }

    public boolean isBuzzer() {
        return isBuzzer;
    }

    public void setBuzzer(boolean buzzer) {
        isBuzzer = buzzer;
    }

    @Override
    public String toString() {
        return "OffPINSetting{" +
                "timeOut=" + timeOut +
                ", minPINLength=" + minPINLength +
                ", maxPINLength=" + maxPINLength +
                ", exponent=" + exponent +
                ", publicKeyModule=" + ByteUtil.bytes2HexString(publicKeyModule) +
                ", isBypass=" + isBypass +
                ", isFixLayout=" + isFixLayout +
                ", isBuzzer=" + isBuzzer +
                '}';
    }
}
