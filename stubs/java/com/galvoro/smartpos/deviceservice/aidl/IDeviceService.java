// Stand-in for the VFI device service binder: the device handles VerifoneDriver takes on connect.
package com.galvoro.smartpos.deviceservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IDeviceService {
    IBeeper getBeeper() throws RemoteException;

    IPrinter getPrinter() throws RemoteException;

    IMagCardReader getMagCardReader() throws RemoteException;

    IScanner getScanner(int cameraId) throws RemoteException;

    IRFCardReader getRFCardReader() throws RemoteException;

    /** The insert card (PSAM) reader of the given number (readers count from 1). */
    IInsertCardReader getInsertCardReader(int reader) throws RemoteException;

    ILed getLed() throws RemoteException;

    IDeviceInfo getDeviceInfo() throws RemoteException;

    abstract class Stub extends Binder implements IDeviceService {
        /** The service behind a binder: a service in this process is its own binder. */
        public static IDeviceService asInterface(IBinder binder) {
            return binder instanceof IDeviceService ? (IDeviceService) binder : null;
        }
    }
}
