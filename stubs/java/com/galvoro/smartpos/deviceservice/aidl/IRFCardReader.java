// Stand-in for the VFI contactless reader: search, reset, card info, APDU and MIFARE calls.
package com.galvoro.smartpos.deviceservice.aidl;

import android.os.Bundle;
import android.os.RemoteException;

public interface IRFCardReader {
    void searchCard(RFSearchListener listener, int timeoutSeconds) throws RemoteException;

    byte[] cardReset() throws RemoteException;

    /** The found card's information; "sn" holds its serial number. */
    Bundle getCardInfo() throws RemoteException;

    byte[] exchangeApdu(byte[] apdu) throws RemoteException;

    int authBlock(int block, int keyType, byte[] key) throws RemoteException;

    int readBlock(int block, byte[] data) throws RemoteException;

    int writeBlock(int block, byte[] data) throws RemoteException;

    int increaseValue(int block, int value) throws RemoteException;

    int decreaseValue(int block, int value) throws RemoteException;
}
