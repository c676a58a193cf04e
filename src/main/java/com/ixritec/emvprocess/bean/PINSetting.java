/*
 * Gathers the options for a PIN entry request: card number, package name, key mode, timeout, PIN
 * length bounds, PIN block format, keypad behaviour flags, and an exponent with a public key.
 * Every field is stored as given by a plain getter/setter pair. The class checks no ranges, so
 * bounds such as minPINLength against maxPINLength rest with the caller.
 */
package com.ixritec.emvprocess.bean;

public class PINSetting {
    /**
     * Card number, kept as given with no format check.
     */
    private String pan;
    private String packageName;

    /**
     * Dukpt mode or master/session mode
     * dukpt: true; master/session: false
     */
    private boolean isDUKPT;
    /**
     * Like every field here, starts at Java's default (0, false or null) until its setter runs.
     */
    private int timeOut;

    /**
     * Minimum length of PIN password
     */
    private int minPINLength;

    /**
     * Maximum length of PIN password
     */
    private int maxPINLength;


    /**
     * PIN block format
     */
    private int pinBlockFormat;

    /**
     * Whether to skip password input
     */
    private boolean isBypass;

    /**
     * Automatic confirm or manual confirm after input finish
     * Auto: true; Manual: false
     */
    private boolean isAutoComfirm;

    /**
     * Whether the keypad layout is fixed
     */
    private boolean isFixLayout;

    /**
     * Whether has buzzer when press key
     */
    private boolean isBuzzer;

    /**
     * Whether the clear button does not cancel input
     */
    private boolean isClearButtonNotCannel;

    /**
     * Kept alongside publicKey for the PIN request, and passed through unchanged.
     */
    private int exponent;

    /**
     * setPublicKey stores the caller's array reference and getPublicKey returns that same array,
     * so changing it afterwards changes what this object holds.
     */
    private byte[] publicKey;

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isDUKPT() {
        return isDUKPT;
    }

    public void setDUKPT(boolean DUKPT) {
        isDUKPT = DUKPT;
    }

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

    /**
     * The format code is passed through unchanged; its meaning lies with the code that consumes
     * it.
     */
    public int getPinBlockFormat() {
        return pinBlockFormat;
    }

    public void setPinBlockFormat(int pinBlockFormat) {
        this.pinBlockFormat = pinBlockFormat;
    }

    public boolean isBypass() {
        return isBypass;
    }

    public void setBypass(boolean bypass) {
        isBypass = bypass;
    }

    public boolean isAutoComfirm() {
        return isAutoComfirm;
    }

    public void setAutoComfirm(boolean autoComfirm) {
        isAutoComfirm = autoComfirm;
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

    public boolean isClearButtonNotCannel() {
        return isClearButtonNotCannel;
    }

    public void setClearButtonNotCannel(boolean ClearButtonNotCannel) {
        isClearButtonNotCannel = ClearButtonNotCannel;
    }

    public int getExponent() {
        return exponent;
    }

    public void setExponent(int exponent) {
        this.exponent = exponent;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Lists the options but leaves out pan, exponent and publicKey.
     */
    @Override
    public String toString() {
        return "PINSetting{" +
                "packageName='" + packageName + '\'' +
                ", isDUKPT=" + isDUKPT +
                ", timeOut=" + timeOut +
                ", minPINLength=" + minPINLength +
                ", maxPINLength=" + maxPINLength +
                ", pinBlockFormat=" + pinBlockFormat +
                ", isBypass=" + isBypass +
                ", isAutoComfirm=" + isAutoComfirm +
                ", isFixLayout=" + isFixLayout +
                ", isBuzzer=" + isBuzzer +
                ", isClearButtonNotCannel=" + isClearButtonNotCannel +
                '}';
    }
}
