// Stand-in for the mPOS SDK's settings helper: reads the mPOS firmware version through its handler and keeps
// the printing flag that PrinterQueue waits on.
package com.symevan;

import com.symevan.emv.EMVHandler;
import com.symevan.utils.HCBoolean;
import com.symevan.utils.StringUtils;

import java.util.List;

public class Settings {
	/** Command asking the mPOS for its firmware version; the reply is the version as ASCII hex. */
	public static final String CMD_READ_VERSION = "0101";
	private static final String SDK_VERSION = "stand-in 1.0";

	private static Settings instance = null;

	private final EMVHandler handler;
	private volatile List<SwipeListener> listeners;
	private volatile boolean printing = false;

	private Settings(EMVHandler handler) {
		this.handler = handler;
	}

	/** The settings of this handler; a new handler gets new settings. */
	public static synchronized Settings getInstance(EMVHandler handler) {
		if (instance == null || instance.handler != handler) {
			instance = new Settings(handler);
		}
		return instance;
	}

	public void setListeners(List<SwipeListener> listeners) {
		this.listeners = listeners;
	}

	public String getSDKversion() {
		return SDK_VERSION;
	}

	/** The mPOS firmware version, or null when the mPOS gives none. */
	public String readVersion() {
		String reply = handler.getDataWithCipherCode(CMD_READ_VERSION);
		if (HCBoolean.isEmpty(reply)) {
			return null;
		}
		return StringUtils.covertHexToASCII(reply);
	}

	public boolean isPrinting() {
		return printing;
	}

	public void setPrinting(boolean printing) {
		this.printing = printing;
	}
}
