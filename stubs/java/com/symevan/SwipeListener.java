// Stand-in for the mPOS SDK's listener interface: the callbacks MposHandler and SppHandler fire.
package com.symevan;

import com.symevan.enums.CardDetected;
import com.symevan.enums.EmvStatus;
import com.symevan.enums.PrintStatus;

public interface SwipeListener {
	void onConnected(SwipeEvent event);

	void onDisconnected(SwipeEvent event);

	void onCardDetect(CardDetected detected);

	void onParseData(SwipeEvent event);

	void onEmvStatus(EmvStatus status);

	void onPrintStatus(PrintStatus status);
}
