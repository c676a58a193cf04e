// Stand-in for the USDK device manager: the device information.
package com.usdk.apiservice.aidl.device;

import android.os.RemoteException;

public interface UDeviceManager {
    UDeviceInfo getDeviceInfo() throws RemoteException;
}
