// Stand-in for the mPOS SDK's emptiness check: null, an empty string or an empty collection count as empty.
package com.symevan.utils;

import java.util.Collection;

public final class HCBoolean {
	private HCBoolean() {
	}

	public static boolean isEmpty(Object value) {
		if (value == null) {
			return true;
		}
		if (value instanceof CharSequence) {
			return ((CharSequence) value).length() == 0;
		}
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		return false;
	}
}
