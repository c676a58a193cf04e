// Stand-in for the mPOS SDK's serial port: opens the device file it is given (a tty, or a pseudo-terminal in
// tests) for reading and writing and hands out its streams. The line speed is not set (plain Java cannot set
// it; a pseudo-terminal has none).
package com.symevan.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
	private FileInputStream inputStream;
	private FileOutputStream outputStream;

	public SerialPort(File device, int baudrate, int flags) throws IOException {
		inputStream = new FileInputStream(device);
		try {
			outputStream = new FileOutputStream(device);
		} catch (IOException e) {
			inputStream.close();
			throw e;
		}
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void close() {
		try {
			inputStream.close();
		} catch (IOException ignore) {
		}
		try {
			outputStream.close();
		} catch (IOException ignore) {
		}
	}
}
