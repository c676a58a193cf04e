// Stand-in for the USDK magnetic stripe search callback.
package com.usdk.apiservice.aidl.magreader;

import android.os.Bundle;
import android.os.RemoteException;

public interface OnSwipeListener {
    void onSuccess(Bundle result) throws RemoteException;

    void onError(int error) throws RemoteException;

    void onTimeout() throws RemoteException;

    abstract class Stub implements OnSwipeListener {
    }
}
