// Stand-in for the ESC/POS printer library's Bluetooth connection: an RFCOMM socket on the
// Serial Port Profile to one paired printer.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dantsu.escposprinter.connection.DeviceConnection;

import java.io.IOException;
import java.util.UUID;

public class BluetoothConnection extends DeviceConnection {
    private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private BluetoothSocket socket;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Unlike the library, this stub always uses the Serial Port Profile UUID, skips cancelling
     * discovery and passes a failed connect's IOException through.
     */
    @Override
    public BluetoothConnection connect() throws IOException {
        if (this.isConnected()) {
            return this;
        }
        this.socket = this.device.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
        this.socket.connect();
        this.outputStream = this.socket.getOutputStream();
        return this;
    }

    @Override
    public BluetoothConnection disconnect() {
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.socket = null;
        this.outputStream = null;
        return this;
    }
}
