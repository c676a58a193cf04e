// Stand-in for the mPOS SDK's event: its source handler, its type and the text or reply data it carries.
package com.symevan;

import java.util.EventObject;

public class SwipeEvent extends EventObject {
	public static final int TYPE_CONNECTED = 1;
	public static final int TYPE_DISCONNECTED = 2;
	public static final int TYPE_PARSEDATA = 3;

	private final int type;
	private final String value;

	public SwipeEvent(Object source, int type, String value) {
		super(source);
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
