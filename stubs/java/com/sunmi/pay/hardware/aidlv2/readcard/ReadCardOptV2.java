// Stand-in for the Sunmi card reader service: card checks, power off, APDUs and MIFARE calls.
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.bean.ApduRecvV2;
import com.sunmi.pay.hardware.aidlv2.bean.ApduSendV2;

public interface ReadCardOptV2 {
    /** 2 when a card sits in the slot of that card type. */
    int getCardExistStatus(int cardType) throws RemoteException;

    /** Looks for a card of the OR-ed types for up to timeout seconds; the callback tells what it found. */
    void checkCard(int cardType, CheckCardCallbackV2 callback, int timeout) throws RemoteException;

    /** Ends a running card check without a callback. */
    void cancelCheckCard() throws RemoteException;

    void cardOff(int cardType) throws RemoteException;

    /** 0 when the APDU was exchanged with the slot's card, recv holding the answer. */
    int apduCommand(int cardType, ApduSendV2 send, ApduRecvV2 recv) throws RemoteException;

    /** Length of the answer written to recv, or a negative error. */
    int transmitApdu(int cardType, byte[] apdu, byte[] recv) throws RemoteException;

    int mifareAuth(int keyType, int block, byte[] key) throws RemoteException;

    int mifareReadBlock(int block, byte[] data) throws RemoteException;

    int mifareWriteBlock(int block, byte[] data) throws RemoteException;

    int mifareIncValue(int block, byte[] value) throws RemoteException;

    int mifareDecValue(int block, byte[] value) throws RemoteException;
}
