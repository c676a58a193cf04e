// Stand-in for the USDK contact CPU card reader (IC slot and PSAM readers): search, power, APDU.
package com.usdk.apiservice.aidl.icreader;

import android.os.RemoteException;

public interface UICCpuReader {
    boolean isCardIn() throws RemoteException;

    void searchCard(OnInsertListener listener) throws RemoteException;

    int initModule(int voltage, int baudRate) throws RemoteException;

    /** Powers the card up: atr gets its ATR, cardType a non-zero type; 0 when powered. */
    int powerUp(BytesValue atr, IntValue cardType) throws RemoteException;

    int powerDown() throws RemoteException;

    /** Sends the APDU to the powered card: response gets data and status bytes; 0 when sent. */
    int exchangeApdu(byte[] apdu, BytesValue response) throws RemoteException;
}
