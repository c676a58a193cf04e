/*
 * Manages one shared RFCOMM connection to a bonded Bluetooth printer and writes raw bytes to it.
 * connectBlueTooth finds the default adapter, picks a bonded device whose address matches the
 * built-in printer address or the caller's address, connects to it, and stores the socket in
 * bluetoothSocket. sendData and disconnectBlueTooth then work on that stored socket and do nothing
 * while it is null, so connectBlueTooth must be called first. Connection failures are shown to the
 * user as short toasts and reported as a false return.
 */
package com.nordador.mobilecashier.sunmi

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.widget.Toast
import com.nordador.mobilecashier.R
import java.io.IOException
import java.util.UUID

object BluetoothUtil {

    private val PRINTER_UUID = UUID.fromString("")

    private const val InnerprinterAddress = ""
    private var bluetoothSocket: BluetoothSocket? = null
    private val btAdapter: BluetoothAdapter?
        get() = BluetoothAdapter.getDefaultAdapter()
    var isBlueToothPrinter  = false


    /**
     * Returns the first bonded device, in the adapter's order, whose address is in the candidate
     * list. The list always holds InnerprinterAddress and gets expectedAddress only when it is
     * non-null. The adapter must not be null, because it is dereferenced with !!.
     */
    private fun getDevice(bluetoothAdapter: BluetoothAdapter?,
                          expectedAddress: String?): BluetoothDevice? {
        val addresses = mutableListOf(InnerprinterAddress)
        if (expectedAddress != null) addresses.add(expectedAddress)

        bluetoothAdapter!!.bondedDevices.forEach {
            if (addresses.indexOf(it.address) >= 0) return it
        }
        return null
    }

    /**
     * Get socket
     */
    @Throws(IOException::class)
    private fun getSocket(device: BluetoothDevice): BluetoothSocket {
        // connect() blocks until the link is up or throws IOException, and getSocket passes that
        // exception on to its caller.
        val socket = device.createRfcommSocketToServiceRecord(PRINTER_UUID)
        socket.connect()
        return socket
    }

    /**
     * Connect to bluetooth device
     * @param expectedAddress Expected MAC address for BT connection
     * @return Success flag. It's true when bluetooth connected or connection is already established
     */
    fun connectBlueTooth(context: Context?, expectedAddress: String?): Boolean {
        // Any stored socket counts as connected, so later calls return true without reconnecting
        // or checking the socket's state.
        if (bluetoothSocket==null){
            if (btAdapter==null){
                Toast.makeText(context, R.string.toast_3, Toast.LENGTH_SHORT).show()
                return false
            }
            if (!btAdapter!!.isEnabled){
                Toast.makeText(context, R.string.toast_4, Toast.LENGTH_SHORT).show()
                return false
            }
            // The socket is stored only when the connection succeeds. A failed connect shows
            // toast_6, a missing device shows toast_5, and both return false.
            val device = getDevice(btAdapter, expectedAddress)
            if (device != null) {
                try {
                    bluetoothSocket = getSocket(device)
                } catch (e: IOException) {
                    Toast.makeText(context, R.string.toast_6, Toast.LENGTH_SHORT).show()
                    return false
                }
            }
            if (device == null) {
                Toast.makeText(context, R.string.toast_5, Toast.LENGTH_SHORT).show()
                return false
            }
        }
        return true
    }

    /**
     * Disconnect device
     */
    fun disconnectBlueTooth() {
        if (bluetoothSocket != null) {
            try {
                // The field is cleared only after both closes succeed. If either close throws an
                // IOException, the old socket stays set and the next connectBlueTooth returns true
                // at once.
                bluetoothSocket!!.outputStream.close()
                bluetoothSocket!!.close()
                bluetoothSocket = null
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Send data to the connected bluetooth device
     * @param bytes data to send
     */
    fun sendData( bytes: ByteArray) {
        // With no socket the bytes are dropped without notice. Write errors are printed rather
        // than thrown, so the caller gets no failure signal.
        if (bluetoothSocket != null) {
            try {
                val opst = bluetoothSocket!!.outputStream
                opst.write(bytes, 0, bytes.size)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

}
