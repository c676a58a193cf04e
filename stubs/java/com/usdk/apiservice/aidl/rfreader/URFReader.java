// Stand-in for the USDK contactless reader: search and activate, serial number, APDU, MIFARE calls.
package com.usdk.apiservice.aidl.rfreader;

import android.os.RemoteException;

public interface URFReader {
    void searchCardAndActivate(OnPassAndActiveListener listener) throws RemoteException;

    /** Activates a card of the given type, writing its answer into response; 0 when activated. */
    int activate(String cardType, byte[] response) throws RemoteException;

    /** The serial number held in an activation answer. */
    byte[] getCardSerialNo(byte[] response) throws RemoteException;

    byte[] exchangeApdu(byte[] apdu) throws RemoteException;

    int authBlock(int block, int keyType, byte[] key) throws RemoteException;

    int readBlock(int block, byte[] data) throws RemoteException;

    int writeBlock(int block, byte[] data) throws RemoteException;

    int increaseValue(int block, int value) throws RemoteException;

    int decreaseValue(int block, int value) throws RemoteException;
}
