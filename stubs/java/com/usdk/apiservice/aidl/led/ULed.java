// Stand-in for the USDK LEDs, by number.
package com.usdk.apiservice.aidl.led;

import android.os.RemoteException;

public interface ULed {
    void turnOn(int led) throws RemoteException;

    void turnOff(int led) throws RemoteException;
}
