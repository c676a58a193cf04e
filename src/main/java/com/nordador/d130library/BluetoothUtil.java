/*
 * Keeps one shared RFCOMM connection to a bonded Bluetooth reader and swaps framed request and
 * reply messages over it. connectBlueTooth opens the socket only when none is held: it checks that
 * the default adapter exists and is enabled, picks a bonded device by name, then connects with the
 * fixed service UUID. The static socket is then shared by every caller. exchangeData writes one
 * request and blocks reading until the received bytes end with 0x10 0x03. disconnectBlueTooth
 * closes and clears the socket so the next connect builds a new one.
 */
package com.nordador.d130library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothUtil {
    private static final String TAG = "BlueTooth reader";
    private static final String btPrefix = "";  // name prefix of the reader; empty matches any bonded device
    private static final UUID PRINTER_UUID = UUID.fromString("");
    /**
     * Null means not connected; connectBlueTooth fills it, disconnectBlueTooth resets it, and only
     * a null value makes connectBlueTooth open a new socket.
     */
    private static BluetoothSocket bluetoothSocket = null;



    //Returns the BlueTooth Adapter, used to search for available devices

    private static BluetoothAdapter getBTAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    //Searches the bonded devices for the first one whose name starts with btPrefix
    //This returns the bluetoothDevice if found, or NULL otherwise
    private static BluetoothDevice getDevice(BluetoothAdapter adapter) {


        Set<BluetoothDevice> devices = adapter.getBondedDevices();

        //search bonded devices for a matching name
        BluetoothDevice foundDev = null;
        for (BluetoothDevice dev : devices) {
            String name = dev.getName();

            // Devices whose name is null or empty are skipped, so startsWith is never called on
            // null; the iteration order of the bonded set decides which match wins.
            if (name != null && name.length() > 0 ) {
                    if (name.startsWith(btPrefix)) {
                        foundDev = dev;
                        break;
                    }
            }
        }
        return foundDev;
    }




    //Creates an RFCOMM socket to the given device and connects it
    //returns the connected bluetooth socket
    private  static BluetoothSocket getSocket(BluetoothDevice bluetoothDevice) throws IOException {
        BluetoothSocket bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(PRINTER_UUID);
        bluetoothSocket.connect();


        return bluetoothSocket;
    }

    public static boolean connectBlueTooth(Context context) {

        // A socket already held counts as success without being probed, so a dead link only shows
        // up later as an IOException from exchangeData.
        if (bluetoothSocket == null) {

            if (getBTAdapter() == null) {
                Log.d(TAG, context.getString(R.string.toast_3));
                return false;
            } else {
                if (getBTAdapter().isEnabled() == false) {
                    Log.d(TAG, context.getString(R.string.toast_4));
                    return false;
                } else {
                    BluetoothDevice dev = getDevice(getBTAdapter());
                    if (dev == null) {
                        Log.d(TAG, context.getString(R.string.toast_5));
                        return false;
                    } else {
                        try {
                            // The field is assigned only after connect succeeds, so a failed
                            // attempt leaves it null and the next call starts again from scratch.
                            bluetoothSocket = getSocket(dev);

                        } catch (IOException e) {
                            Log.d(TAG, context.getString(R.string.toast_6));

                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public  static void disconnectBlueTooth(Context context) {
        if(bluetoothSocket!=null) {
            try {
                bluetoothSocket.getOutputStream().close();
                bluetoothSocket.close();
                bluetoothSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public  static void exchangeData(byte[] sendData, byte[][] responseData) throws IOException {

        if (bluetoothSocket!=null) {

            OutputStream os = bluetoothSocket.getOutputStream();
            InputStream is = bluetoothSocket.getInputStream();




            os.write(sendData, 0, sendData.length);
            os.flush();

            responseData[0] = new byte[1];

            byte[] data_transfer = new byte[2048];  	//full data (loop)
            byte[] data_byte = new byte[200];	//in a time data
            int bytes, temp;
            temp = 0;


            // read until the frame ends with 0x10 0x03
            do {
                // Reads up to 200 bytes per call and appends them to data_transfer at offset temp;
                // for example, chunks of 150 and 60 bytes leave temp at 210.
                bytes= is.read(data_byte, 0, 200);
                if (bytes < 0)
                    throw new IOException("Bluetooth stream closed");
                if (bytes > data_transfer.length - temp)
                    throw new IOException("Bluetooth response exceeds buffer size");
                System.arraycopy(data_byte, 0, data_transfer, temp, bytes);
                temp = temp + bytes;
            } while (temp < 2 || (data_transfer[temp-2] != 0x10) || (data_transfer[temp-1] != 0x03) );

            // Copies exactly the temp bytes received, trailer included, so responseData[0] holds
            // the whole frame.
            responseData[0] = new byte[temp];
            System.arraycopy(data_transfer, 0, responseData[0], 0, temp);

        }
        else Log.i("devlog","bluetoothSocketttt null");

    }
}
