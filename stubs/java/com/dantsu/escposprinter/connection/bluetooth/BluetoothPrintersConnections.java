// Stand-in for the ESC/POS printer library's lookup of paired Bluetooth printers.
package com.dantsu.escposprinter.connection.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BluetoothPrintersConnections {

    /**
     * The paired device with this address, or null when Bluetooth is off or no paired device has it.
     */
    @SuppressLint("MissingPermission")
    public static BluetoothConnection selectDeviceAddressPaired(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getAddress().equals(address)) {
                return new BluetoothConnection(device);
            }
        }
        return null;
    }
}
