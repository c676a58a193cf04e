/*
 * Holds one entry of enableFlag, PAN and cardSN strings, with plain accessors and a toString that
 * prints all three.
 */
package com.ixritec.emvprocess.bean;

public class ExceptionPan {

    /**
     * enableFlag is a string, not a boolean, and is null until set. No matching against card data
     * happens here.
     */
    private String enableFlag;
    private String PAN;
    private String cardSN;

    public String getEnableFlag() {
        return enableFlag;
    }

    public void setEnableFlag(String enableFlag) {
        this.enableFlag = enableFlag;
    }

    public String getPAN() {
        return PAN;
    }

    public void setPAN(String PAN) {
        this.PAN = PAN;
    }

    public String getCardSN() {
        return cardSN;
    }

    public void setCardSN(String cardSN) {
        this.cardSN = cardSN;
    }

    @Override
    public String toString() {
        return "ExceptionPan{" +
                "enableFlag='" + enableFlag + '\'' +
                ", PAN='" + PAN + '\'' +
                ", cardSN='" + cardSN + '\'' +
                '}';
    }
}
