// Stand-in for the mPOS SDK's Bluetooth SPP reader: the same framing as the serial one, read from the RFCOMM
// socket's stream and handed to SppHandler.onParseData.
package com.symevan.bluetooth.spp;

import java.io.InputStream;

public class SerialReader extends com.symevan.mpos.SerialReader {
	public SerialReader(SppHandler handler, InputStream input) {
		super(handler, input);
	}
}
