// Stand-in for the USDK contactless search callback: the activated card's answer, or a failure.
package com.usdk.apiservice.aidl.rfreader;

import android.os.RemoteException;

public interface OnPassAndActiveListener {
    void onActivate(byte[] response) throws RemoteException;

    void onFail(int error) throws RemoteException;

    abstract class Stub implements OnPassAndActiveListener {
    }
}
