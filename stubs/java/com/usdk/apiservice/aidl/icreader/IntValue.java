// Stand-in for the USDK int out-parameter.
package com.usdk.apiservice.aidl.icreader;

public class IntValue {
    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
