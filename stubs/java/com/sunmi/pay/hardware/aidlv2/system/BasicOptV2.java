// Stand-in for the Sunmi basic device service: system parameters, buzzer and LEDs.
package com.sunmi.pay.hardware.aidlv2.system;

import android.os.RemoteException;

public interface BasicOptV2 {
    String getSysParam(String key) throws RemoteException;

    void buzzerOnDevice(int count, int frequency, int onTime, int offTime) throws RemoteException;

    /** status 0 lights the LED (1..4), 1 turns it off. */
    void ledStatusOnDevice(int led, int status) throws RemoteException;
}
