// Stand-in for the mPOS SDK's handler base: what MposHandler and SppHandler override and call. Members only
// MposHandler overrides have a body here, so SppHandler compiles without them. The EMV kernel itself is not
// here: no transaction is ever started, so isRunning() stays false until one is.
package com.symevan.emv;

import android.content.Context;

import com.symevan.PrnStrData;
import com.symevan.SwipeListener;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PrintStatus;

public abstract class EMVHandler {
	protected final Context context;
	private volatile boolean running = false;

	protected EMVHandler(Context context) {
		this.context = context;
	}

	public abstract void addSwipeListener(SwipeListener listener);

	public abstract void removeSwipeListener(SwipeListener listener);

	public abstract int getRetryCount();

	public abstract void setRetryCount(int retryCount);

	public abstract int getTimeout();

	public abstract void setTimeout(int timeout);

	public abstract boolean isConnected();

	public abstract boolean isPrn();

	public abstract void setPrn(boolean isPrn);

	public abstract boolean isExit();

	public abstract void setExit(boolean exit);

	public abstract void setShowLog(boolean showFlag);

	public abstract boolean isShowLog();

	/** Receives each reply frame's payload, as lower-case hex, from the serial reader. */
	public abstract void onParseData(String response);

	/** Frames the command (hex) and sends it to the mPOS. */
	public abstract void writeCipherCode(String cmd);

	/** Sends the command and waits for the reply's payload; null when none came. */
	public abstract String getDataWithCipherCode(String cmd);

	public abstract void close();

	public String getPosModel() {
		return null;
	}

	public void setPrnText(boolean isPrnText) {
	}

	public boolean isImageOK() {
		return false;
	}

	public void setImageOK(boolean imageOK) {
	}

	public boolean isHighSpeed() {
		return false;
	}

	public void setHighSpeed(boolean highSpeed) {
	}

	public void onCardDected(CardDetected detected) {
	}

	public void printStatusCallBack(PrintStatus printStatus) {
	}

	public String mPoscheckConfig() {
		return null;
	}

	public void printCipherCode(PrnStrData laterData) {
	}

	/** True while an EMV transaction runs. */
	public boolean isRunning() {
		return running;
	}

	/** Stops the running EMV transaction. */
	public void cancel() {
		running = false;
	}

	/** Drops the EMV kernel's transaction state. */
	public void resetKernel() {
		running = false;
	}
}
