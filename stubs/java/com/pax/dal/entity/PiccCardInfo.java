// Stand-in for the PAX DAL contactless card found by a detect: its serial number (UID).
package com.pax.dal.entity;

public class PiccCardInfo {
    private final byte[] serialInfo;

    public PiccCardInfo(byte[] serialInfo) {
        this.serialInfo = serialInfo;
    }

    public byte[] getSerialInfo() {
        return serialInfo;
    }
}
