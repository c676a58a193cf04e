// Stand-in for the USDK device service binder: registration, logging, version and the device handles.
package com.usdk.apiservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.usdk.apiservice.aidl.beeper.UBeeper;
import com.usdk.apiservice.aidl.device.UDeviceManager;
import com.usdk.apiservice.aidl.icreader.UICCpuReader;
import com.usdk.apiservice.aidl.led.ULed;
import com.usdk.apiservice.aidl.magreader.UMagReader;
import com.usdk.apiservice.aidl.rfreader.URFReader;

public interface UDeviceService {
    void register() throws RemoteException;

    void debugLog(boolean logcat, boolean logFile) throws RemoteException;

    String getVersion() throws RemoteException;

    UDeviceManager getDeviceManager() throws RemoteException;

    /** The contact IC card reader. */
    UICCpuReader getICCpuReader() throws RemoteException;

    /** The PSAM reader of the given number (readers count from 1). */
    UICCpuReader getPSamReader(int reader) throws RemoteException;

    URFReader getRFReader() throws RemoteException;

    UBeeper getBeeper() throws RemoteException;

    ULed getLed() throws RemoteException;

    UMagReader getMagReader() throws RemoteException;

    abstract class Stub extends Binder implements UDeviceService {
        /** The service behind a binder: a service in this process is its own binder. */
        public static UDeviceService asInterface(IBinder binder) {
            return binder instanceof UDeviceService ? (UDeviceService) binder : null;
        }
    }
}
