// Stand-in for the Sunmi response APDU: data, its length and the two status bytes.
package com.sunmi.pay.hardware.aidlv2.bean;

public class ApduRecvV2 {
    public short outlen;
    public byte[] outData;
    public byte swa;
    public byte swb;
}
