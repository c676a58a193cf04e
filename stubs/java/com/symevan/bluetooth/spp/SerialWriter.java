// Stand-in for the mPOS SDK's Bluetooth SPP writer: queues hex strings and writes them to the RFCOMM socket.
package com.symevan.bluetooth.spp;

import java.io.OutputStream;

public class SerialWriter extends com.symevan.mpos.SerialWriter {
	public SerialWriter(SppHandler handler, OutputStream output) {
		super(handler, output);
	}
}
