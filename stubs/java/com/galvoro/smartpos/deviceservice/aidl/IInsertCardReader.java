// Stand-in for the VFI insert card (PSAM) reader: presence, power and APDU.
package com.galvoro.smartpos.deviceservice.aidl;

import android.os.RemoteException;

public interface IInsertCardReader {
    boolean isPSAMCardExists() throws RemoteException;

    boolean powerUp() throws RemoteException;

    boolean powerDown() throws RemoteException;

    /** The powered card's answer (data and status bytes), or null. */
    byte[] exchangeApdu(byte[] apdu) throws RemoteException;
}
