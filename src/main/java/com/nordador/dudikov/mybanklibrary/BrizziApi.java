/*
 * Runs a card-information exchange in which Sdk decides each step and the contactless card
 * answers. getCardInfo asks Sdk.cardInfoCommand for step n and passes it the card's last reply.
 * The first byte of the result says whether to stop, fail or send the remaining bytes as an APDU
 * through nativeLib.apduClSendJNI. The constructor creates nativeLib for the given SAM slot and
 * then runs Sdk.init.
 */
package com.nordador.dudikov.mybanklibrary;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.nordador.organicdrv.utilsLib;

import java.io.IOException;
import java.util.Arrays;

import sdk.Sdk;

public class BrizziApi {
    final String TAG = "BrizziApi";

    /**
     * First byte of each Sdk.cardInfoCommand result: DONE ends with success, CARD carries an APDU
     * for the card, and ERROR ends with failure. HOST has no case in getCardInfo, so it falls to
     * the default branch and fails.
     */
    final byte DONE = 0x00;
    final byte CARD = 0x01;
    final byte HOST = 0x02;
    final byte ERROR = 0x03;

    private final nativeLib nativeLibrary;

    public BrizziApi(Context context, int samSlot, byte[] serialNumber,
                     String timeStamp) throws Exception {
        nativeLibrary = new nativeLib(context, samSlot);
        Sdk.init(serialNumber, timeStamp);
    }

    private String byteToString(byte[] bytes) {
        return utilsLib.ByteArrayToHexString(bytes);
    }

    private void writeDebuggingLog(String TAG, String message) {
        Log.d(TAG, message);
    }

    public boolean getCardInfo() {
        // Step 0 receives 91 00 as if the card had already answered.
        byte[] lastCardRespond = {(byte) 0x91, 0x00};
        int step = 0; // Step Counter
        boolean run = true;
        boolean flip = true;
        boolean information = false;
        try {
            // At most ten steps run unless step 9 repeats. If step reaches 10 without a DONE, the
            // loop ends and false is returned.
            while (step < 10 && run) {
                byte[] flowControl;
                flowControl = Sdk.cardInfoCommand(step, lastCardRespond);

                Thread.sleep(0, 0);
                writeDebuggingLog("Brizzi - Step", String.valueOf(step));
                writeDebuggingLog("Brizzi - Full CMD", byteToString(flowControl));
                switch (flowControl[0]) {
                    case DONE:
                        run = false;
                        information = true;
                        break;
                    case ERROR:
                        information = false;
                        run = false;
                        break;
                    case CARD:
                        byte[] cardapdu = Arrays.copyOfRange(flowControl, 1, flowControl.length);

                        byte[] recv = utilsLib.HexStringToByteArray(nativeLibrary.apduClSendJNI(utilsLib.ByteArrayToHexString(cardapdu)));
                        writeDebuggingLog("Brizzi - Cmd ", byteToString(cardapdu));
                        writeDebuggingLog("Brizzi - Resp", byteToString(recv));
                        lastCardRespond = recv.clone();

                        // On the last step, repeat it while the card reports more data (91 AF) and once more after 91 00
                        if (step == 9 && flip) {
                            // Trace: at step 9, a reply ending 91 AF drops step to 8 and the
                            // step++ below brings it back to 9, so step 9 repeats. The first reply
                            // ending 91 00 does the same once and clears flip, so the next step 9
                            // reply moves step to 10.
                            if (lastCardRespond[lastCardRespond.length - 2] == (byte) 0x91 &&
                                    lastCardRespond[lastCardRespond.length - 1] == (byte) 0xAF) {
                                step--;
                            }
                            if (lastCardRespond[lastCardRespond.length - 2] == (byte) 0x91 &&
                                    lastCardRespond[lastCardRespond.length - 1] == (byte) 0x00) {
                                step--;
                                flip = false;
                            }
                        }
                        step++;
                        break;
                    default:
                        Log.e("Flow Error", "Unknown Flow Control Byte " + Arrays.toString(flowControl));
                        information = false;
                        run = false;
                }
            }
        } catch (IOException | InterruptedException | RemoteException
                e) {
            information = false;
            writeDebuggingLog("Brizzi - Error", e.getMessage());
        }
        return information;
    }
}
