// Stand-in for the mPOS SDK's print job: the printer data, as hex, that PrinterQueue sends to the mPOS.
package com.symevan;

public class PrnStrData {
	private final String data;

	public PrnStrData(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
