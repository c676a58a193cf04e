/*
 * Wraps a usdk UDeviceService. Each method passes straight through to the same remote service and
 * returns its handle or value unchanged. Every method declares RemoteException, because the call
 * crosses to another process and can fail there.
 */
package com.nordador.ingenicolibrary;

import android.os.RemoteException;

import com.usdk.apiservice.aidl.UDeviceService;
import com.usdk.apiservice.aidl.beeper.UBeeper;
import com.usdk.apiservice.aidl.device.UDeviceManager;
import com.usdk.apiservice.aidl.icreader.UICCpuReader;
import com.usdk.apiservice.aidl.led.ULed;
import com.usdk.apiservice.aidl.magreader.UMagReader;
import com.usdk.apiservice.aidl.rfreader.URFReader;

/**
 * The connected usdk device service, giving IngenicoDriver its device handles.
 */
public class DeviceService {
    /**
     * Set once in the constructor and never replaced. No null check is made, so a null service
     * only fails on its first use, with a NullPointerException.
     */
    private final UDeviceService deviceService;

    public DeviceService(UDeviceService deviceService) {
        this.deviceService = deviceService;
    }

    public void register() throws RemoteException {
        deviceService.register();
    }

    /**
     * Both flags are forwarded unchanged. Nothing here keeps them, so the current setting is
     * whatever the service last received.
     */
    public void debugLog(boolean logcat, boolean logFile) throws RemoteException {
        deviceService.debugLog(logcat, logFile);
    }

    public String getVersion() throws RemoteException {
        return deviceService.getVersion();
    }

    public UDeviceManager getDeviceManager() throws RemoteException {
        return deviceService.getDeviceManager();
    }

    public UICCpuReader getICCpuReader() throws RemoteException {
        return deviceService.getICCpuReader();
    }

    /**
     * The reader number is passed through unchecked. It has the same UICCpuReader type as
     * getICCpuReader, so callers pick the slot only by this number.
     */
    public UICCpuReader getPSamReader(int reader) throws RemoteException {
        return deviceService.getPSamReader(reader);
    }

    public URFReader getRFReader() throws RemoteException {
        return deviceService.getRFReader();
    }

    public UBeeper getBeeper() throws RemoteException {
        return deviceService.getBeeper();
    }

    public ULed getLed() throws RemoteException {
        return deviceService.getLed();
    }

    public UMagReader getMagReader() throws RemoteException {
        return deviceService.getMagReader();
    }
}
