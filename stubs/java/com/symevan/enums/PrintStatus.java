// Stand-in for the mPOS SDK's printer states, as MposHandler reports them to SwipeListener.onPrintStatus.
package com.symevan.enums;

public enum PrintStatus {
	EXIT, IMAGES, LACK_PAPER
}
