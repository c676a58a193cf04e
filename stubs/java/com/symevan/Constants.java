// Stand-in for the mPOS SDK's constants: the model names MposHandler compares PosModel and Build.DISPLAY against.
package com.symevan;

public final class Constants {
	public static final String POS_Z90 = "Z90";
	public static final String POS_Z91 = "Z91";
	public static final String POS_PHONE = "PHONE";

	private Constants() {
	}
}
