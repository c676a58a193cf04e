// Stand-in for the mPOS SDK's serial reader: reads frames (0x02, two length bytes, payload, XOR of length and
// payload) from the stream and hands each good payload, as lower-case hex, to the handler's onParseData.
package com.symevan.mpos;

import com.symevan.emv.EMVHandler;
import com.symevan.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

public class SerialReader implements Runnable {
	private static final int STX = 0x02;

	protected final EMVHandler handler;
	protected final InputStream input;
	private volatile boolean running = false;
	private Thread thread;

	public SerialReader(EMVHandler handler, InputStream input) {
		this.handler = handler;
		this.input = input;
	}

	public synchronized void start() {
		running = true;
		thread = new Thread(this, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
	}

	/** Stops reading; returns once the reading thread has ended or after 200 ms. */
	public void stop() {
		running = false;
		Thread reading = thread;
		if (reading != null && reading != Thread.currentThread()) {
			reading.interrupt();
			try {
				reading.join(200);
			} catch (InterruptedException ignore) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void run() {
		try {
			while (running) {
				readFrame();
			}
		} catch (IOException e) {
			running = false;
		}
	}

	/** Reads one frame and passes on its payload; a frame with a wrong checksum is dropped. */
	protected void readFrame() throws IOException {
		int value;
		do {
			value = readByte();
			if (value < 0) {
				return;
			}
		} while (value != STX);
		int high = readByte();
		int low = readByte();
		if (low < 0) {
			return;
		}
		int length = (high << 8) | low;
		byte[] payload = new byte[length];
		int check = high ^ low;
		for (int i = 0; i < length; i++) {
			value = readByte();
			if (value < 0) {
				return;
			}
			payload[i] = (byte) value;
			check ^= value;
		}
		if (readByte() == check) {
			handler.onParseData(StringUtils.convertBytesToHex(payload));
		}
	}

	/**
	 * Next byte of the stream, or -1 once stopped. Waits by polling available(), so stop() never has to
	 * close the stream to end a blocked read.
	 */
	protected int readByte() throws IOException {
		while (running) {
			if (input.available() > 0) {
				int value = input.read();
				if (value < 0) {
					throw new IOException("end of stream");
				}
				return value;
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				return -1;
			}
		}
		return -1;
	}
}
