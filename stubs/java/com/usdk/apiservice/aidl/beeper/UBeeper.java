// Stand-in for the USDK beeper.
package com.usdk.apiservice.aidl.beeper;

import android.os.RemoteException;

public interface UBeeper {
    void startBeep(int milliseconds) throws RemoteException;
}
