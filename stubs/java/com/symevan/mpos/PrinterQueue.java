// Stand-in for the mPOS SDK's print queue: sends queued print data to the mPOS one job at a time, waiting
// after each until the mPOS reports the job done (Settings' printing flag cleared) or the handler's timeout.
package com.symevan.mpos;

import com.symevan.PrnStrData;
import com.symevan.Settings;

import java.util.concurrent.LinkedBlockingQueue;

public class PrinterQueue implements Runnable {
	private final MposHandler handler;
	private final Settings settings;
	private final LinkedBlockingQueue<PrnStrData> queue = new LinkedBlockingQueue<PrnStrData>();
	private volatile boolean running = false;
	private Thread thread;

	public PrinterQueue(MposHandler handler, Settings settings) {
		this.handler = handler;
		this.settings = settings;
	}

	public synchronized void start() {
		running = true;
		thread = new Thread(this, "PrinterQueue");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		running = false;
		if (thread != null) {
			thread.interrupt();
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void send(PrnStrData data) {
		queue.add(data);
	}

	@Override
	public void run() {
		try {
			while (running) {
				PrnStrData data = queue.take();
				settings.setPrinting(true);
				handler.write(data.getData());
				long end = System.currentTimeMillis() + handler.getTimeout() * 1000L;
				while (settings.isPrinting() && System.currentTimeMillis() < end) {
					Thread.sleep(10);
				}
			}
		} catch (InterruptedException e) {
			running = false;
		}
	}
}
