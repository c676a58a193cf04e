/*
 * Stores a card's PAN, two track strings, expiry date and cardSn through setters only. Each call
 * replaces the earlier value, null included, and the class has no getter.
 */
package com.ixritec.emvprocess.bean;

public class TrackMessage {
    private String PAN;
    private String track1;
    private String track2;
    private String cardExpireDate;
    private String cardSn;

    public void setPAN(String PAN) {
        this.PAN = PAN;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public void setCardExpireDate(String cardExpireDate) {
        this.cardExpireDate = cardExpireDate;
    }

    public void setCardSn(String cardSn) {
        this.cardSn = cardSn;
    }
}
