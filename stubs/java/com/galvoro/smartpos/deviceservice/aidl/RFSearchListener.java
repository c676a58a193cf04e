// Stand-in for the VFI contactless search callback: the found card's type code, or a failure.
package com.galvoro.smartpos.deviceservice.aidl;

import android.os.RemoteException;

public interface RFSearchListener {
    void onCardPass(int cardType) throws RemoteException;

    void onFail(int errorCode, String message) throws RemoteException;

    abstract class Stub implements RFSearchListener {
    }
}
