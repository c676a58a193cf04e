// Stand-in for the USDK IC card search callback.
package com.usdk.apiservice.aidl.icreader;

import android.os.RemoteException;

public interface OnInsertListener {
    void onCardInsert() throws RemoteException;

    void onFail(int error) throws RemoteException;

    abstract class Stub implements OnInsertListener {
    }
}
