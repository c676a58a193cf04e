// Stand-in for the mPOS SDK's event: its source handler and the text or reply data it carries.
package com.symevan;

import java.util.EventObject;

public class SwipeEvent extends EventObject {
	public static final int TYPE_CONNECTED = 1;
	public static final int TYPE_DISCONNECTED = 2;
	public static final int TYPE_PARSEDATA = 3;

	private final String value;

	public SwipeEvent(Object source, int type, String value) {
		super(source);
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
