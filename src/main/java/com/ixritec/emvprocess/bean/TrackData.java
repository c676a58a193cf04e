/*
 * Stores three track strings through setters only; each call overwrites its field, and the class
 * has no getter.
 */
package com.ixritec.emvprocess.bean;

public class TrackData {
    private String track1;
    private String track2;
    private String track3;

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }
}
