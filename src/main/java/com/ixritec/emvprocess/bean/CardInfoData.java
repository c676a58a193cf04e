/*
 * Holds card values as strings (pan, cardSN, expiration and two track values) with plain accessors
 * and a toString.
 */
package com.ixritec.emvprocess.bean;

public class CardInfoData {

    private String pan;
    private String cardSN;
    private String expiration;

    /**
     * Track values are stored as given and are not parsed here. pan and expiration are set
     * separately and are not derived from them.
     */
    private String track2;
    private String track3;

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getCardSN() {
        return cardSN;
    }

    public void setCardSN(String cardSN) {
        this.cardSN = cardSN;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    /**
     * Prints every field in full, including pan and both track values.
     */
    @Override
    public String toString() {
        return "CardInfoData{" +
                "pan='" + pan + '\'' +
                ", cardSN='" + cardSN + '\'' +
                ", expiration='" + expiration + '\'' +
                ", track2='" + track2 + '\'' +
                ", track3='" + track3 + '\'' +
                '}';
    }
}
