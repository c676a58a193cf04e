// Stand-in for the PAX DAL command APDU split into header, Lc, data and Le.
package com.pax.dal.entity;

public class ApduSendInfo {
    private byte[] command;
    private int lc;
    private byte[] dataIn = new byte[0];
    private int le;

    public void setCommand(byte[] command) {
        this.command = command;
    }

    public byte[] getCommand() {
        return command;
    }

    public void setLc(int lc) {
        this.lc = lc;
    }

    public int getLc() {
        return lc;
    }

    public void setDataIn(byte[] dataIn) {
        this.dataIn = dataIn;
    }

    public byte[] getDataIn() {
        return dataIn;
    }

    public void setLe(int le) {
        this.le = le;
    }

    public int getLe() {
        return le;
    }
}
