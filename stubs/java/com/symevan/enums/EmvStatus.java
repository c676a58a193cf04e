// Stand-in for the mPOS SDK's EMV outcome, as the handlers report it to SwipeListener.onEmvStatus.
package com.symevan.enums;

public enum EmvStatus {
	OK, ERR
}
