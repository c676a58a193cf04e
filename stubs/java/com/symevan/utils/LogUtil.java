// Stand-in for the mPOS SDK's debug log: writes to android.util.Log only while debug logging is on.
package com.symevan.utils;

import android.util.Log;

public final class LogUtil {
	private static volatile boolean debug = false;

	private LogUtil() {
	}

	public static void setDebug(boolean debug) {
		LogUtil.debug = debug;
	}

	public static void d(String tag, String message) {
		if (debug) {
			Log.d(tag, message);
		}
	}
}
