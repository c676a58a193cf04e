// Stand-in for the VFI magnetic stripe reader.
package com.galvoro.smartpos.deviceservice.aidl;

import android.os.RemoteException;

public interface IMagCardReader {
    void searchCard(int timeoutSeconds, MagCardListener listener) throws RemoteException;
}
