// Stand-in for the mPOS SDK's transparent-mode reader: the mPOS then sends unframed data, so each burst of
// bytes that arrives is handed, as lower-case hex, to MposHandler.onParseData.
package com.symevan.mpos;

import com.symevan.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class TransparentSerialReader extends SerialReader {
	public TransparentSerialReader(MposHandler handler, InputStream input) {
		super(handler, input);
	}

	@Override
	protected void readFrame() throws IOException {
		int first = readByte();
		if (first < 0) {
			return;
		}
		byte[] buffer = new byte[1 + Math.max(input.available(), 0)];
		buffer[0] = (byte) first;
		int length = 1 + (buffer.length > 1 ? input.read(buffer, 1, buffer.length - 1) : 0);
		handler.onParseData(StringUtils.convertBytesToHex(Arrays.copyOf(buffer, length)));
	}
}
