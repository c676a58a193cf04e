// Stand-in for the VFI LEDs, by number.
package com.galvoro.smartpos.deviceservice.aidl;

import android.os.RemoteException;

public interface ILed {
    void turnOn(int led) throws RemoteException;

    void turnOff(int led) throws RemoteException;
}
