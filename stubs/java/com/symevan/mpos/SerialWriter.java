// Stand-in for the mPOS SDK's serial writer: queues hex strings and writes them, as bytes, to the stream from
// its own thread.
package com.symevan.mpos;

import com.symevan.emv.EMVHandler;
import com.symevan.utils.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

public class SerialWriter implements Runnable {
	protected final EMVHandler handler;
	private final OutputStream output;
	private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
	private volatile boolean running = false;
	private Thread thread;

	public SerialWriter(EMVHandler handler, OutputStream output) {
		this.handler = handler;
		this.output = output;
	}

	public synchronized void start() {
		running = true;
		thread = new Thread(this, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		running = false;
		if (thread != null) {
			thread.interrupt();
		}
	}

	/** Queues the data (hex) for writing. */
	public void send(String hex) {
		queue.add(hex);
	}

	@Override
	public void run() {
		try {
			while (running) {
				String hex = queue.take();
				output.write(StringUtils.convertHexToBytes(hex));
				output.flush();
			}
		} catch (InterruptedException | IOException e) {
			running = false;
		}
	}
}
