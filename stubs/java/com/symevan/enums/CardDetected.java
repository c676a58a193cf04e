// Stand-in for the mPOS SDK's card events, as the handlers report them to SwipeListener.onCardDetect.
package com.symevan.enums;

public enum CardDetected {
	INSERTED, REMOVED, SWIPED, MAGERR, ICCHIP, KEYENTER, KEYCANCEL
}
