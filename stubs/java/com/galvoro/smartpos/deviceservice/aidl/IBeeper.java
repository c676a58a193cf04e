// Stand-in for the VFI beeper.
package com.galvoro.smartpos.deviceservice.aidl;

import android.os.RemoteException;

public interface IBeeper {
    void startBeep(int milliseconds) throws RemoteException;
}
