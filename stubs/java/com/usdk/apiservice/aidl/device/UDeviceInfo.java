// Stand-in for the USDK device information: the terminal serial number.
package com.usdk.apiservice.aidl.device;

import android.os.RemoteException;

public interface UDeviceInfo {
    String getSerialNo() throws RemoteException;
}
