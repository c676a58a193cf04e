// Stand-in for the Sunmi command APDU split into header, Lc, data and Le.
package com.sunmi.pay.hardware.aidlv2.bean;

public class ApduSendV2 {
    public byte[] command;
    public short lc;
    public byte[] dataIn;
    public short le;
}
