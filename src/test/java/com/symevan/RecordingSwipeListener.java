package com.symevan;

import com.symevan.enums.CardDetected;
import com.symevan.enums.EmvStatus;
import com.symevan.enums.PrintStatus;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test listener: keeps each event as text ("connected", "card INSERTED", "data 1234", ...) in arrival order. */
public class RecordingSwipeListener implements SwipeListener {
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

	/** Waits up to 5 seconds for the event, passing over others; false when it did not come. */
	public boolean await(String event) throws InterruptedException {
		for (String next = events.poll(5, TimeUnit.SECONDS); next != null; next = events.poll(5, TimeUnit.SECONDS)) {
			if (next.equals(event)) {
				return true;
			}
		}
		return false;
	}

	public void onConnected(SwipeEvent event) {
		events.add("connected");
	}

	public void onDisconnected(SwipeEvent event) {
		events.add("disconnected");
	}

	public void onCardDetect(CardDetected detected) {
		events.add("card " + detected);
	}

	public void onParseData(SwipeEvent event) {
		events.add("data " + event.getValue());
	}

	public void onEmvStatus(EmvStatus status) {
		events.add("emv " + status);
	}

	public void onPrintStatus(PrintStatus status) {
		events.add("print " + status);
	}
}
