// Stand-in for the USDK magnetic stripe reader.
package com.usdk.apiservice.aidl.magreader;

import android.os.RemoteException;

public interface UMagReader {
    void searchCard(int timeoutSeconds, OnSwipeListener listener) throws RemoteException;
}
