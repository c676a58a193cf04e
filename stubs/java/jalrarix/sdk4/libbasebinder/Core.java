// Stand-in for the terminal SDK's core service (minimal: what the EMV library and IxritecDriver call). There is no
// secure PIN pad here: a PIN entry request is kept with its listener and reported as started.
package jalrarix.sdk4.libbasebinder;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.widget.Button;

import jalrarix.sdk4.base.ICallbackListener;
import standin.StandInCard;

public class Core {
    private byte[] dateTime;
    private boolean supportSM;
    private ICallbackListener pinListener;

    public Core(Context context, boolean bind) {
    }

    public Core(Context context) {
    }

    public String readDeviceSN() throws RemoteException {
        return StandInCard.serial;
    }

    public int setDateTime(byte[] dateTime) throws RemoteException {
        if (dateTime == null || dateTime.length != 14) {
            return -1;
        }
        this.dateTime = dateTime;
        return 0;
    }

    public int setSupportSM(boolean supportSM) throws RemoteException {
        this.supportSM = supportSM;
        return 0;
    }

    public int startPinInput(int timeOut, String packageName, int flag, int minPinLength, int maxPinLength,
                             int pinBlockType, byte[] pan, int panLength, byte[] pinBlock,
                             ICallbackListener listener) throws RemoteException {
        pinListener = listener;
        return 0;
    }

    public int startPinInputForIPEK(int timeOut, String packageName, int flag, int minPinLength, int maxPinLength,
                                    int pinBlockType, byte[] pan, int panLength, byte[] pinBlock,
                                    ICallbackListener listener) throws RemoteException {
        pinListener = listener;
        return 0;
    }

    public int startPinInputOffLineForSingle(int timeOut, int flag, int minPinLength, int maxPinLength,
                                             int publicKeyExp, byte[] publicKeyModulus, int pinBlockType,
                                             byte[] pinBlock, int[] pinBlockLength,
                                             ICallbackListener listener) throws RemoteException {
        pinListener = listener;
        pinBlockLength[0] = 0;
        return 0;
    }

    public int getOfflinePINTryCounter(int mode, byte[] outData, int[] outLength) throws RemoteException {
        // No card PIN try counter is readable without a card reader: report none.
        outLength[0] = 0;
        return -1;
    }

    public int dataEnDecryptForIPEK(int keyType, int keyIndex, String ipekName, int algorithm, int mode,
                                    byte[] ksn, int dataLength, byte[] data, int encrypt,
                                    byte[] outData, int[] outLength) throws RemoteException {
        // No DUKPT key store here: nothing is encrypted.
        outLength[0] = 0;
        return -1;
    }

    /**
     * Writes each button's place on screen (x, y, width, height, two bytes each, big-endian) into
     * output from byte 1 on, in the order given.
     */
    public int generatePINPrepareData(byte[] output, Button btn1, Button btn2, Button btn3, Button btn4, Button btn5,
                                      Button btn6, Button btn7, Button btn8, Button btn9, Button btn0,
                                      Button btnCancel, Button btnConfirm, Button btnClean, Activity activity) {
        Button[] buttons = {btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn0, btnCancel, btnConfirm, btnClean};
        int offset = 1;
        for (Button button : buttons) {
            int[] place = new int[4];
            if (button != null) {
                int[] location = new int[2];
                button.getLocationOnScreen(location);
                place = new int[]{location[0], location[1], button.getWidth(), button.getHeight()};
            }
            for (int value : place) {
                output[offset++] = (byte) (value >> 8);
                output[offset++] = (byte) value;
            }
        }
        return 0;
    }
}
