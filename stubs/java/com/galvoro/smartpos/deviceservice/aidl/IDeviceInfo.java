// Stand-in for the VFI device information: the terminal serial number.
package com.galvoro.smartpos.deviceservice.aidl;

import android.os.RemoteException;

public interface IDeviceInfo {
    String getSerialNo() throws RemoteException;
}
