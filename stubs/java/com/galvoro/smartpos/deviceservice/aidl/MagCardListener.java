// Stand-in for the VFI magnetic stripe search callback.
package com.galvoro.smartpos.deviceservice.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface MagCardListener extends IInterface {
    void onSuccess(Bundle track) throws RemoteException;

    void onError(int errorCode, String message) throws RemoteException;

    void onTimeout() throws RemoteException;

    /**
     * Unlike a generated AIDL Stub, it has no asInterface or onTransact.
     */
    abstract class Stub extends Binder implements MagCardListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
