// Stand-in for the USDK byte array out-parameter.
package com.usdk.apiservice.aidl.icreader;

public class BytesValue {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
